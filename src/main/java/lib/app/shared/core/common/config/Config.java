/*
 * Holds one font list and one image configuration, both created with the Config and never
 * replaced, so callers fill and read them in place.
 */
package lib.app.shared.core.common.config;

import lib.app.shared.core.common.config.fonts.FontList;

/**
 * The app's configured fonts and images.
 */
public class Config
{
    private final FontList fonts = new FontList();
    private final ImageConfig images = new ImageConfig();

    public FontList getFonts()
    {
        return fonts;
    }

    public ImageConfig getImages()
    {
        return images;
    }
}
