// Stand-in for the support-library class, written for this project, with only the members the
// project calls.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat
{
    private ResourcesCompat()
    {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
    {
        // This always makes the themed call, which exists from API 21; the real class checks the
        // API level first.
        return res.getDrawable(id, theme);
    }
}
