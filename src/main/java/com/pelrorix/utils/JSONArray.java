package com.pelrorix.utils;

/**
 * A JSON array, handed on to the platform's org.json.
 */
public class JSONArray {
	private final org.json.JSONArray mArray;

	JSONArray(org.json.JSONArray array) {
		mArray = array;
	}

	public int length() {
		return mArray.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(mArray.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
