package com.pelrorix.utils;

import java.io.Writer;

/**
 * Writes JSON text to a writer. mode is 'i' until the text is done, then 'd'.
 */
public class JSONWriter {
	protected char mode;
	protected Writer writer;

	public JSONWriter(Writer w) {
		mode = 'i';
		writer = w;
	}
}
