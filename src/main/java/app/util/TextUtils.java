package app.util;

/**
 * Checks on strings that treat null like the empty string.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * False for null and for ""; a string of spaces counts as text.
     */
    public static boolean isNotEmpty(final String text) {
        return text != null && !text.isEmpty();
    }

}
