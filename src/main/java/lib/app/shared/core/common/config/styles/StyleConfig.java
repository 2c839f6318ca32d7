package lib.app.shared.core.common.config.styles;

/**
 * The colours of each theme and the theme in use.
 */
public class StyleConfig
{
    private final ThemeColors colors = new ThemeColors();
    /**
     * Null until set; theme colours are stored and looked up under this name.
     */
    private String colorTheme;

    public ThemeColors getColors()
    {
        return colors;
    }

    public String getColorTheme()
    {
        return colorTheme;
    }

    public void setColorTheme(String colorTheme)
    {
        this.colorTheme = colorTheme;
    }
}
