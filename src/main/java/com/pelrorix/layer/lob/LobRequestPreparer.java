package com.pelrorix.layer.lob;

import java.net.URLConnection;

/**
 * Prepares the connection before a Lob request reads from it
 */
public interface LobRequestPreparer {
	
	/**
	 * Called after openConnection and before any data is read, so it can still change the request.
	 */
	public void prepare(URLConnection conn);

}
