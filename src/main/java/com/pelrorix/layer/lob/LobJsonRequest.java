package com.pelrorix.layer.lob;

import android.content.Context;

import com.pelrorix.utils.JSONArray;
import com.pelrorix.utils.JSONException;
import com.pelrorix.utils.JSONObject;
import com.pelrorix.utils.JSONTokener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Parses a JSON input
 */
public abstract class LobJsonRequest extends LobRequest {
	
	/** Log identification */
	private static final String LOG_TAG = "LobJsonRequest";
	
	/** UTF8 */
	private static final String UTF8 = "UTF-8";

	/**
	 * Construct a new LobJsonRequest
	 * 
	 * @param context
	 */
	protected LobJsonRequest(Context context) {
		super(context);
	}

	/**
	 * Read json parsed input from stream
	 * @param in
	 */
	protected void dispatchRequest(InputStream in) {

		try {
			// The stream is always decoded as UTF-8, whatever charset the response declares.
			JSONTokener tokener = new JSONTokener(new InputStreamReader(in, UTF8));

			// Only a top-level object is accepted. Anything else is logged and leaves mLobs empty,
			// since request cleared it.
			JSONObject probeObject = new JSONObject(tokener);
			parseJsonObject(probeObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Iterate over data to find resultset
	 * @param jsonObject
	 */
	private void parseJsonObject(JSONObject jsonObject){
		
		String[] names = JSONObject.getNames(jsonObject);
		// getNames gives null for an object with no keys, and then nothing is parsed.
		if (names!=null){
			
			ArrayList<Lob> accumulator = mLobs;
			Context context = mContext;
			
			// Process data
			try {
				// get array data
				JSONArray data = jsonObject.getJSONArray(getLobArrayField());
				
				// retrieve amount of items in resultset
				int len = data.length();

				// iterate over all items
				for (int i = 0; i<len; i++){
					// Grab current node
					JSONObject node = data.getJSONObject(i);

					// Add the new Lob to the resultset
					Lob lob = createLob(node);
					// createLob must not return null. Lobs without id, title or location are
					// dropped silently.
					if (lob.isComplete()) {
						lob.setContext(context);
						accumulator.add(lob);						
					}
					
				}
			} catch (JSONException e) {
				// A failure mid-array keeps the Lobs added before the failing node.
				e.printStackTrace();			
			}
		}	
	}
	
	protected abstract String getLobArrayField();

	protected abstract Lob createLob(JSONObject node);

	/**
	 * Find Text field
	 * @param node
	 * @param textField
	 * @return
	 */
	public static String findTextField(JSONObject node, String textField) {
		String textData = null;
		try {
			// Returns null when the field is missing. A null title or id leaves the Lob
			// incomplete.
			textData = node.getString(textField);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return textData;
	}	
}
