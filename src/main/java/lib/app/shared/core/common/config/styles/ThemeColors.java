package lib.app.shared.core.common.config.styles;

import java.util.HashMap;
import java.util.Map;

/**
 * Colour strings (such as "#1565C0") by theme and colour name.
 */
public class ThemeColors
{
    private final Map<String, Map<String, String>> themes = new HashMap<>();

    public void setColor(String name, String theme, String color)
    {
        // The theme's map is created on first use; setting the same name and theme again replaces
        // the colour.
        Map<String, String> colors = themes.get(theme);
        if (colors == null)
        {
            colors = new HashMap<>();
            themes.put(theme, colors);
        }
        colors.put(name, color);
    }

    /**
     * Null when the theme does not define the colour.
     */
    public String getColor(String name, String theme)
    {
        Map<String, String> colors = themes.get(theme);
        // An unknown theme and an unknown name both give null.
        return colors != null ? colors.get(name) : null;
    }
}
