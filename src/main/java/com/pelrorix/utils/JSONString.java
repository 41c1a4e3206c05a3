/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package com.pelrorix.utils;

public interface JSONString {
    String toJSONString();
}
