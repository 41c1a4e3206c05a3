/*
 * Collects JSONWriter output in memory, and toString returns it only when the mode is 'd',
 * otherwise null.
 */
package com.pelrorix.utils;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {
	public JSONStringer() {
		super(new StringWriter());
	}
	
	
	public String toString() {
		return (mode == 'd') ? writer.toString() : null;
	}
}
