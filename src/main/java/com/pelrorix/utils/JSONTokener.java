/*
 * Reads the reader to its end in 4096-character chunks and gives the whole text to org.json's
 * tokener. A read failure becomes the checked JSONException, and the reader is not closed here.
 */
package com.pelrorix.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the whole text; the platform's org.json parses it.
 */
public class JSONTokener {
	final org.json.JSONTokener mTokener;

	public JSONTokener(Reader reader) throws JSONException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			for (int n; (n = reader.read(buffer)) != -1;) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new JSONException(e);
		}
		mTokener = new org.json.JSONTokener(text.toString());
	}
}
