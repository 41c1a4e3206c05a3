/*
 * Holds a single package-name constant as a public static string.
 */
package com.pelrorix.sqynt;

public class Sqynt {
	public static final String PACKAGE_NAME = "com.pelrorix.photosaround";
}
