// Stand-in for the maker's core library (com.chaoxing.core), which no registry serves.
package com.chaoxing.core.util;

public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
