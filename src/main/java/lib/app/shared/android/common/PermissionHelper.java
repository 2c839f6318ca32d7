package lib.app.shared.android.common;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and requests runtime permissions for an activity; the answer comes back to the
 * activity's onRequestPermissionsResult with the request code given.
 */
public class PermissionHelper
{
    private final Activity activity;

    public PermissionHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * True only if the permission is granted now; the user can revoke it later, so check before
     * each use.
     */
    public boolean hasPermission(String permission)
    {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode)
    {
        // Asks for one permission per request; the request code tells the results apart.
        activity.requestPermissions(new String[] { permission }, requestCode);
    }
}
