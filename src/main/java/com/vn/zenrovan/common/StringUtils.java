/*
 * True for null and for the empty string; a string of spaces counts as non-empty.
 */
package com.vn.zenrovan.common;

public class StringUtils {

    public static boolean isNull(String text) {
        return text == null || text.length() == 0;
    }
}
