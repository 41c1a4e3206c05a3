package com.pelrorix.layer.lob;

import java.util.ArrayList;

/**
 * Base implementation of Lob receival 
 */
public abstract class LobObserver {
	
	/**
	 * Callback from LobRequest containing all Lobs requested
	 * @param lobs
	 */
	public abstract void onLobs(ArrayList<Lob> lobs);

}
