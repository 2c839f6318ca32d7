package lib.app.shared.core.common.utils;

import java.io.File;

public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Creates the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean ensureDirectoryExists(String path)
    {
        File dir = new File(path);
        // Also false when the path exists as a plain file rather than a folder.
        return dir.isDirectory() || dir.mkdirs();
    }
}
