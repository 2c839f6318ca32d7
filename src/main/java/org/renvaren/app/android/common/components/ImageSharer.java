package org.renvaren.app.android.common.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import lib.app.shared.core.common.config.AppDefinition;

/**
 * Offers a JPEG file to other apps through the system's share chooser, with the app's name as
 * the subject.
 */
public class ImageSharer
{
    private final Activity activity;
    private final AppDefinition appDefinition;

    public ImageSharer(Activity activity, AppDefinition appDefinition)
    {
        this.activity = activity;
        this.appDefinition = appDefinition;
    }

    public void share(String title, String filePath)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type is always JPEG, whatever the file holds.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        // The app's name goes only into the subject; the chooser shows the title given.
        intent.putExtra(Intent.EXTRA_SUBJECT, appDefinition.getAppName());
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
