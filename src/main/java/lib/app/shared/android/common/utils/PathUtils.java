/*
 * Joins a folder path and a name with the platform's file separator.
 */
package lib.app.shared.android.common.utils;

import java.io.File;

public final class PathUtils
{
    private PathUtils()
    {
    }

    public static String combine(String dir, String name)
    {
        return new File(dir, name).getPath();
    }
}
