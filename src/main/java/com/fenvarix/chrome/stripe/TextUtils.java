/*
 * Null-tolerant string checks: prefix matching, digit-only tests and blank detection.
 */
package com.fenvarix.chrome.stripe;

public class TextUtils {
    public static boolean hasAnyPrefix(String number, String... prefixes) {
        if (number == null) {
            return false;
        }

        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every character is a digit, so "" gives true, "12" true, and "-1" or "1.5" false.
     */
    public static boolean isWholePositiveNumber(String s) {
        if (s == null) {
            return false;
        }
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Whitespace-only strings such as "  " become null.
     */
    public static String nullIfBlank(final String s) {
        return isBlank(s)? null: s;
    }
    
    public static boolean isBlank(final String s) {
        return s == null || s.trim().length() == 0;
    }

}
