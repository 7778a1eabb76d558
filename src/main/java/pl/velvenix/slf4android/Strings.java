/*
 * Small static helper for null-or-empty string checks.
 */
package pl.velvenix.slf4android;

/**
 * Common string helper.
 */
abstract class Strings {

    /** Returns true if this sequence is {@code null} or the empty string ({@code ""}). */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

}
