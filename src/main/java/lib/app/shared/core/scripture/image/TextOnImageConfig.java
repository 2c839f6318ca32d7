package lib.app.shared.core.scripture.image;

import lib.app.shared.core.common.utils.StringUtils;

/**
 * Text-on-image settings of a book or book collection; empty when it names no font family.
 */
public class TextOnImageConfig
{
    private final String fontFamily;

    public TextOnImageConfig(String fontFamily)
    {
        this.fontFamily = fontFamily;
    }

    public boolean isEmpty()
    {
        // Empty when the font family is null or ""; such a config defers to the collection's
        // settings.
        return StringUtils.isEmpty(fontFamily);
    }

    public String getFontFamily()
    {
        return fontFamily;
    }
}
