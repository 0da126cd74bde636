/*
 * Counts null and the zero-length string as empty; whitespace counts as content.
 */
package com.meldatro.andr.lib.common;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}
}
