package com.norbenex.helper;

public class StringHelper {
    // Cuts a text longer than maxLength to its first maxLength characters; others are returned as they are.
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength)
            return text;
        return text.substring(0, maxLength);
    }
}
