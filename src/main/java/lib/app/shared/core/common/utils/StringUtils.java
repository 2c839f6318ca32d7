package lib.app.shared.core.common.utils;

/**
 * Null-safe string checks: null counts as empty.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean isNotEmpty(String text)
    {
        return !isEmpty(text);
    }
}
