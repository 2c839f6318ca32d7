package lib.app.shared.core.scripture.image;

/**
 * Where a background image is read from: the app's assets or a file in storage.
 */
public enum ImageSource
{
    /**
     * ASSETS paths are read through the asset manager; STORAGE paths are file paths.
     */
    ASSETS,
    STORAGE
}
