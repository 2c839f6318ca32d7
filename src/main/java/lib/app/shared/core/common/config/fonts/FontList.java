/*
 * Keeps font faces in the order added; every lookup scans that list, so when two faces share
 * family, weight and style, the first one added is returned.
 */
package lib.app.shared.core.common.config.fonts;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured font faces, in the order given; a family may have several faces.
 */
public class FontList
{
    private final List<Font> fonts = new ArrayList<>();

    public void add(Font font)
    {
        fonts.add(font);
    }

    /**
     * The number of font families, not of faces.
     */
    public int getCount()
    {
        return getFamilies().size();
    }

    public List<String> getFamilies()
    {
        List<String> families = new ArrayList<>();
        for (Font font : fonts)
        {
            // Lists each family once, in the order of its first face: faces Serif/normal,
            // Sans/bold, Serif/bold give [Serif, Sans].
            if (!families.contains(font.getFamily()))
            {
                families.add(font.getFamily());
            }
        }
        return families;
    }

    public Font getFirst()
    {
        // Null when no face has been added.
        return fonts.isEmpty() ? null : fonts.get(0);
    }

    public Font getFont(String family, String weight, String style)
    {
        for (Font font : fonts)
        {
            if (font.matches(family, weight, style))
            {
                return font;
            }
        }
        return null;
    }

    public boolean hasFont(String family, String weight, String style)
    {
        return getFont(family, weight, style) != null;
    }
}
