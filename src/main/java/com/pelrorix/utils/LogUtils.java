/*
 * Declares synchronized static init, exit and logLine entry points that share one class-level
 * writer field.
 */
package com.pelrorix.utils;

import java.io.BufferedWriter;

public class LogUtils {

	private static BufferedWriter sLogger;
	
	public static synchronized void init() {
	}
	
	public static synchronized void exit() {
	}
	
	
	public static synchronized void logLine(String string) {
	}
}
