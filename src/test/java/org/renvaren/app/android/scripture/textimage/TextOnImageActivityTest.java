/*
 * Runs the activity under Robolectric on a fixed 360×640dp xxhdpi screen and uses Screen to check
 * what the user would see. The text lands inside the style's text block, and seven tabs appear.
 * Saving and sharing write JPEGs only when storage permission is granted. Picking an image
 * replaces the background, and a double tap opens an editor whose new text redraws the picture.
 */
package org.renvaren.app.android.scripture.textimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import lib.app.shared.core.scripture.image.TextOnImageStyle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TextOnImageActivityTest
{
    @Test
    public void showsTheTextOnTheImageAndATabForEachPage()
    {
        Screen screen = new Screen("For God so loved the world", "John 3:16");
        TextOnImageStyle style = screen.fragment.getTextStyle();
        Bitmap shown = screen.picture();
        Bitmap background = screen.background();

        // Style top, left and width are percentages of the picture. Example: top 10 on a
        // 1000-pixel-high picture gives 100, and the block then runs from there to 100 pixels
        // above the bottom, so equal top and bottom margins are assumed.
        int top = (int)(style.getTop() * shown.getHeight() / 100);
        int left = (int)(style.getLeft() * shown.getWidth() / 100);
        int right = (int)((style.getLeft() + style.getWidth()) * shown.getWidth() / 100);
        Rect block = new Rect(left, top, right, shown.getHeight() - top);
        Rect text = screen.textBounds();
        // Only the centre of the changed pixels must lie in the block, not their whole bounding
        // box.
        assertTrue("text " + text + " in block " + block, block.contains(text.centerX(), text.centerY()));
        // More than 1000 changed pixels shows that text was actually drawn.
        assertTrue(Screen.changedPixels(background, shown) > 1000);

        TabLayout tabs = screen.activity.findViewById(R.id.tabs);
        ViewPager pager = screen.activity.findViewById(R.id.pager);
        // Seven pages, matching the Screen constants IMAGE through ADJUST.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, tabs.getTabCount());
    }

    private static void grantStorage()
    {
        // Permission is granted per test, so tests that skip this call go down the
        // permission-request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File[] savedFiles()
    {
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles returns null if the directory is missing or cannot be listed, which is treated
        // here as no files.
        return files != null ? files : new File[0];
    }

    @Test
    public void saveWritesAJpegOfThePictureNamedByTheTime()
    {
        grantStorage();
        Screen screen = new Screen("Jesus wept", "John 11:35");
        shadowOf(screen.activity).clickMenuItem(R.string.save);

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // The name must be eight digits, a dash and six digits, followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}-\\d{6}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the header, which is enough for the type and width without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved JPEG has the picture's full width, so saving does not scale it.
        assertEquals(screen.picture().getWidth(), options.outWidth);
    }

    @Test
    public void withoutThePermissionSaveAndShareAskForItAndWriteNothing()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        ShadowActivity activity = shadowOf(screen.activity);
        activity.clickMenuItem(R.string.save);
        // Save and share request the same permission under separate request codes, 204 and 205.
        assertEquals(204, activity.getLastRequestedPermission().requestCode);
        activity.clickMenuItem(R.string.share);
        assertEquals(205, activity.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                activity.getLastRequestedPermission().requestedPermissions);
        // Nothing may be written while the permission is missing.
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void shareWritesImageJpgAndOffersItThroughAChooser()
    {
        grantStorage();
        Screen screen = new Screen("Jesus wept", "John 11:35");
        shadowOf(screen.activity).clickMenuItem(R.string.share);

        // Sharing writes to the fixed name image.jpg in external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream extra is a file URI pointing at that same file.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Text on Image", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aChosenImageIsShownAndACancelledPickChangesNothing()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        ShadowActivity activity = shadowOf(screen.activity);
        activity.clickMenuItem(R.string.choose_image);
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        // 2000 is the request code that onActivityResult filters on.
        assertEquals(2000, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        String before = screen.fragment.getTextStyle().getImagePath();
        // A cancelled result with null data must leave the image path unchanged.
        activity.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, screen.fragment.getTextStyle().getImagePath());

        Bitmap chosen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(chosen).drawColor(Color.rgb(0, 90, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chosen.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves this PNG for a content URI, so the activity's copy-to-cache
        // path runs rather than the file-URI shortcut.
        shadowOf(screen.activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(png.toByteArray()));
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Bitmap shown = screen.picture();
        assertEquals(300, shown.getWidth());
        // The 300-pixel width and the green pixel show that the picked bitmap is now the
        // background.
        assertEquals(Color.rgb(0, 90, 40), shown.getPixel(2, 2));
    }

    @Test
    public void doubleTapLetsTheUserEditTheText()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        View image = screen.imageView();
        long down = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++)
        {
            // Downs at 0 and 120 ms and ups at 60 and 180 ms, all at one spot, so the gesture
            // reads as a double tap.
            MotionEvent event = MotionEvent.obtain(down + i * 60, down + i * 60, actions[i], 200, 200, 0);
            image.dispatchTouchEvent(event);
            event.recycle();
        }

        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        // The dialog's only EditText is the one the activity built, prefilled with the current
        // text.
        EditText editText = Screen.all(dialog.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("Jesus wept", editText.getText().toString());
        Bitmap before = screen.picture();
        editText.setText("Rejoice always");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handling and the dialog's dismissal are delivered through the main
        // looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        // The new text ends up in the fragment's arguments, and the reference is carried through
        // unchanged.
        assertEquals("Rejoice always", screen.fragment.getArguments().getString("text"));
        assertEquals("John 11:35", screen.fragment.getArguments().getString("ref-text"));
        // Any changed pixel shows that the picture was redrawn with the new text.
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);
        assertFalse(dialog.isShowing());
    }
}
