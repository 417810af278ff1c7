// Stand-in for the platform framework's StringUtil.
package com.quaralia.core.utils.string;

public class StringUtil
{
    /**
     * True for null and for any value whose text is empty or white space.
     */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase();
    }
}
