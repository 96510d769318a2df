/*
 * Null-tolerant string checks: empty, whitespace-only via trim, and equality in which two nulls
 * are equal.
 */
package com.gartetor.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
