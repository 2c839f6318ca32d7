package lib.app.shared.core.common.config;

/**
 * An image shipped with the app; the filename is its path in the assets.
 */
public class ImageFile
{
    private final String filename;

    /**
     * Opened through the asset manager, so the path is relative to the assets root.
     */
    public ImageFile(String filename)
    {
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }
}
