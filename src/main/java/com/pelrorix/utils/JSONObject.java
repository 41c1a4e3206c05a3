package com.pelrorix.utils;

import java.util.Iterator;

/**
 * A JSON object, handed on to the platform's org.json.
 */
public class JSONObject {
	private final org.json.JSONObject mObject;

	JSONObject(org.json.JSONObject object) {
		mObject = object;
	}

	/**
	 * Reads the next object of the text.
	 */
	public JSONObject(JSONTokener tokener) throws JSONException {
		try {
			mObject = new org.json.JSONObject(tokener.mTokener);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * null for an object with no keys.
	 */
	public static String[] getNames(JSONObject object) {
		int length = object.mObject.length();
		if (length == 0) {
			return null;
		}
		String[] names = new String[length];
		Iterator<String> keys = object.mObject.keys();
		for (int i = 0; i < length; ++i) {
			names[i] = keys.next();
		}
		return names;
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(mObject.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * A number comes back as its text.
	 */
	public String getString(String key) throws JSONException {
		try {
			return mObject.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public double getDouble(String key) throws JSONException {
		try {
			return mObject.getDouble(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
