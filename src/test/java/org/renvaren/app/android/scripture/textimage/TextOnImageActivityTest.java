package org.renvaren.app.android.scripture.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lib.app.shared.android.common.utils.UiUtils;
import lib.app.shared.core.scripture.image.TextOnImageStyle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TextOnImageActivityTest
{
    static TextOnImageActivity start(String text, String reference)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextOnImageActivity.class)
                .putExtra("text", text).putExtra("ref-text", reference)
                .putExtra("bc-id", "C01").putExtra("book-id", "JHN");
        return Robolectric.buildActivity(TextOnImageActivity.class, intent).setup().get();
    }

    static TextOnImageFragment fragmentOf(TextOnImageActivity activity)
    {
        return (TextOnImageFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static Bitmap shownBitmap(TextOnImageActivity activity)
    {
        ImageView imageView = (ImageView)activity.findViewById(R.id.imgView);
        return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
    }

    @Test
    public void showsTheTextOnTheImageAndATabForEachPage()
    {
        TextOnImageActivity activity = start("For God so loved the world", "John 3:16");
        TextOnImageFragment fragment = fragmentOf(activity);
        TextOnImageStyle style = fragment.getTextStyle();
        Bitmap shown = shownBitmap(activity);
        Bitmap background = UiUtils.loadBitmapFromAssets(activity.getAssets(), style.getImagePath());

        int changed = 0;
        int top = (int)(style.getTop() * shown.getHeight() / 100);
        int left = (int)(style.getLeft() * shown.getWidth() / 100);
        int right = (int)((style.getLeft() + style.getWidth()) * shown.getWidth() / 100);
        for (int y = top; y < shown.getHeight() - top; y++)
        {
            for (int x = left; x < right; x++)
            {
                if (shown.getPixel(x, y) != background.getPixel(x, y))
                {
                    changed++;
                }
            }
        }
        assertTrue("text pixels drawn: " + changed, changed > 1000);
        assertEquals(background.getPixel(1, 1), shown.getPixel(1, 1));

        TabLayout tabs = (TabLayout)activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager)activity.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, tabs.getTabCount());
    }
}
