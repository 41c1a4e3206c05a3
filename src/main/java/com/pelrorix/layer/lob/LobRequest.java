package com.pelrorix.layer.lob;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * An abstract LobRequest that has methods for fetching Lob's
 */
public abstract class LobRequest {

	/** Log identification */
	private static final String LOG_TAG="LobRequest";
	
	/** collection of Lob's */
	protected ArrayList<Lob> mLobs;
	
	/** Listener which receives all new Lobs when requested */
	private LobObserver mObserver;

	/** Current context */
	protected Context mContext;
	
	/**
	 * Construct a new LobRequest
	 * @param context
	 */
	protected LobRequest(Context context) {
		// The same list is reused on every request and handed to the observer, so an observer that
		// keeps it must copy it before the next request.
		this.mContext = context;
		mLobs = new ArrayList<Lob>();
	}

	/**
	 * Request the Lobs from provided address
	 * @param observer
	 * @param address
	 * @param requestPreparer
	 */
	public void request(LobObserver observer, String address, LobRequestPreparer requestPreparer) {
		// Set Observer
		mObserver = observer;
		
		// Clear collection
		mLobs.clear();

		// Dispatch requests to collection
		URL url = null;
		// A malformed address is only logged, and the observer still receives an empty list.
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (url!=null){
			try {
				URLConnection conn = url.openConnection();
				
				if (requestPreparer!=null) {
					// Runs before getInputStream, while request properties can still be set.
					requestPreparer.prepare(conn);
				}
				
				InputStream in = conn.getInputStream();				
				dispatchRequest(in);
			} catch (IOException e) {
				// On IO failure the observer still gets whatever was collected, possibly nothing.
				e.printStackTrace();
			}		
		}
		// Publish to observer
		mObserver.onLobs(mLobs);
	}	
	
	/**
	 * Client should override to handle request dispatching
	 * @param in
	 */
	protected abstract void dispatchRequest(InputStream in);
	
}
