package org.renvaren.app.android.scripture.textimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app under Robolectric with the text and reference given as the system
 * properties "text" and "reference", and writes what the screen shows to target/screen.png.
 * Run it with the README's start command (the "start" profile).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp
{
    @Test
    public void start() throws IOException
    {
        // An unset property leaves the extra null, so the activity shows its default text or
        // reference. With no ids it uses the first collection and book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextOnImageActivity.class)
                .putExtra("text", System.getProperty("text"))
                .putExtra("ref-text", System.getProperty("reference"));
        TextOnImageActivity activity = Robolectric.buildActivity(TextOnImageActivity.class, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        // Takes the decor view's laid-out size; 360x640dp at xxhdpi (3 px per dp) is 1080x1920
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
