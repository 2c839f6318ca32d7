package org.renvaren.app.android.scripture.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

        int top = (int)(style.getTop() * shown.getHeight() / 100);
        int left = (int)(style.getLeft() * shown.getWidth() / 100);
        int right = (int)((style.getLeft() + style.getWidth()) * shown.getWidth() / 100);
        Rect block = new Rect(left, top, right, shown.getHeight() - top);
        Rect text = screen.textBounds();
        assertTrue("text " + text + " in block " + block, block.contains(text.centerX(), text.centerY()));
        assertTrue(Screen.changedPixels(background, shown) > 1000);

        TabLayout tabs = (TabLayout)screen.activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager)screen.activity.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, tabs.getTabCount());
    }
}
