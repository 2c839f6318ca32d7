/*
 * Robolectric tests of the layout rules behind the screen, each on its own Screen. Text is located
 * by comparing the shown picture with the bare background pixel by pixel: lineBands groups the
 * differing rows into one rectangle per line, and layOut fixes every other style value so that
 * only the text and the width decide those bands. Other tests push the width and colour controls
 * past their ends and check the clamped values that result.
 */
package org.renvaren.app.android.scripture.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.CustomSeekBar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lib.app.shared.core.scripture.image.TextAlignment;
import lib.app.shared.core.scripture.image.TextOnImageStyle;
import lib.app.shared.core.scripture.image.TextShadowType;

/**
 * The rules that the screen's jobs rest on: fitting, wrapping, width limits, slider ranges and
 * colour ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TextOnImageRulesTest
{
    /**
     * Long enough that the automatic fit has to shrink the font below its usual size.
     */
    private static final String LONG_TEXT = "Love is patient and kind; love does not envy or boast; it is not arrogant "
            + "or rude. It does not insist on its own way; it is not irritable or resentful; it does not rejoice "
            + "at wrongdoing, but rejoices with the truth. Love bears all things, believes all things, hopes all "
            + "things, endures all things.";

    // The rows of the picture that hold text, as [first, last] bands, and their left and right ends
    private static List<Rect> lineBands(Bitmap shown, Bitmap background)
    {
        // Each band is a run of consecutive rows with at least one differing pixel, so any drawn
        // mark counts, shadows included.
        List<Rect> bands = new ArrayList<>();
        Rect band = null;
        for (int y = 0; y < shown.getHeight(); y++)
        {
            Rect row = null;
            for (int x = 0; x < shown.getWidth(); x++)
            {
                if (shown.getPixel(x, y) != background.getPixel(x, y))
                {
                    // The row starts as a single point; union only grows right and bottom up to
                    // the pixel, so right is inclusive and a one-pixel-wide row has width 0.
                    row = row == null ? new Rect(x, y, x, y) : row;
                    row.union(x, y);
                }
            }
            if (row == null)
            {
                // A row with no text ends the current band, so the next differing row opens a new
                // one.
                band = null;
            }
            else if (band == null)
            {
                band = row;
                bands.add(band);
            }
            else
            {
                // Rows of the same line are merged, which widens the band to its leftmost and
                // rightmost differing pixel.
                band.union(row);
            }
        }
        return bands;
    }

    private static List<Rect> layOut(Screen screen, String text, float width)
    {
        TextOnImageStyle style = screen.fragment.getTextStyle();
        // Left alignment, no shadow, fixed line spacing and a fixed 5% origin leave only the text
        // and the width to shape the bands.
        style.setAlignment(TextAlignment.LEFT);
        style.setShadowType(TextShadowType.NONE);
        style.setLineSpacing(100);
        style.setLeft(5);
        style.setTop(5);
        style.setWidth(width);
        // The second argument also draws "MM", which appears as a band of its own after the text
        // lines.
        screen.fragment.updateText(text, "MM");
        return lineBands(screen.picture(), screen.background());
    }

    @Test
    public void autoFitShrinksTheTextToEightyPercentCentredAndTheSliderReachesNinety()
    {
        Screen screen = new Screen(LONG_TEXT, "1 Corinthians 13:4-7");
        TextOnImageStyle style = screen.fragment.getTextStyle();
        int height = screen.picture().getHeight();
        Rect text = screen.textBounds();

        // The automatic fit should bring the font size below 10 for this text.
        assertTrue(style.getFontSize() < 10);
        // Up to 82% of the height is allowed, leaving a margin over the 80% target.
        assertTrue("text height " + text.height(), text.height() <= height * 0.82);
        // The text should be centred vertically: the top gap must equal the bottom gap within 6%
        // of the height.
        assertEquals(text.top, height - text.bottom, height * 0.06);

        Screen.slideTo(screen.slider(Screen.SIZE, 0), 100);
        style.setTop(3);
        screen.fragment.refreshImage();
        // After moving the text to the top, the size slider at 100 is expected to reach past the
        // fitted size, to at least 85% of the height.
        assertTrue(screen.textBounds().height() >= height * 0.85);
    }

    @Test
    public void linesWrapAtTheLastSpaceWithinTheWidthAndAtNewlines()
    {
        Screen screen = new Screen("MM", "MM");
        int width = screen.picture().getWidth();

        List<Rect> bands = layOut(screen, "MM MM MM MM MM MM MM", 30);
        assertTrue("bands " + bands, bands.size() > 3);
        // The last two bands are left out because the final text line may hold fewer words and the
        // last band is the "MM" from layOut.
        for (Rect band : bands.subList(0, bands.size() - 2))
        {
            // The box spans 5% to 35% of the width, so no full line may extend beyond it.
            assertTrue(band.right <= width * 0.35);
            // Equal widths for every full line mean each line breaks at the same space and no "MM"
            // is split.
            assertEquals(bands.get(0).width(), band.width());
        }

        bands = layOut(screen, "MM\nMM MM\nMM", 90);
        // Three text lines, split at the two newlines, plus the "MM" band.
        assertEquals(4, bands.size());
        // "MM MM" is wider than two copies of "MM" because the space between them adds width.
        assertTrue(bands.get(1).width() > bands.get(0).width() * 2);
        assertEquals(bands.get(0).width(), bands.get(2).width());
    }

    @Test
    public void widthIsLimitedAndRightOrCentredTextKeepsItsAnchor()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        TextOnImageStyle style = screen.fragment.getTextStyle();
        // Each touch goes straight to an end of the width slider
        CustomSeekBar widthSlider = screen.slider(Screen.ALIGN, 1);

        Screen.touch(widthSlider, 0, 1);
        // Width 20 at left 40 spans 40 to 60, keeping the centre at 50.
        assertEquals(20, style.getWidth(), 0.01f);
        assertEquals(40, style.getLeft(), 0.01f);

        screen.click(Screen.ALIGN, ImageButton.class, 2);
        Screen.touch(widthSlider, widthSlider.getWidth(), 1);
        // Right-aligned text keeps its right edge at 60, so the widest box runs from 0 to 60.
        assertEquals(60, style.getWidth(), 0.01f);
        assertEquals(0, style.getLeft(), 0.01f);

        screen.click(Screen.ALIGN, ImageButton.class, 0);
        Screen.touch(widthSlider, widthSlider.getWidth(), 1);
        // Left-aligned text keeps left at 0 and is expected to grow to 97.
        assertEquals(97, style.getWidth(), 0.01f);
        assertEquals(0, style.getLeft(), 0.01f);

        screen.click(Screen.ALIGN, ImageButton.class, 1);
        Screen.touch(widthSlider, 0, 1);
        style.setLeft(10);
        Screen.touch(widthSlider, widthSlider.getWidth(), 1);
        assertEquals(90, style.getWidth(), 0.01f);
        // After the box is moved to start at 10, full width is expected to give width 90 with left
        // 0.
        assertEquals(0, style.getLeft(), 0.01f);
    }

    @Test
    public void theWidthSetBackFromTheStyleGivesTheSameProgress()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        screen.fragment.getTextStyle().setAlignment(TextAlignment.LEFT);
        screen.fragment.getTextStyle().setLeft(3);
        CustomSeekBar widthSlider = screen.slider(Screen.ALIGN, 1);
        // The loop covers every progress from 0 to 96.
        for (int progress = 0; progress <= 96; progress++)
        {
            Screen.slideTo(widthSlider, progress);
            // A pinch from 700 to 700 is a scale factor of 1, so the width set back from the style
            // must map to the same progress.
            screen.pinch(600, 700, 700);
            assertEquals(progress, widthSlider.getProgress());
        }
    }

    @Test
    public void pickedColoursAndHuesStayInTheirRanges()
    {
        Screen screen = new Screen("Jesus wept", "John 11:35");
        TextOnImageFragment fragment = screen.fragment;
        ImageView picker = screen.find(Screen.COLOR, ImageView.class, 0);
        ImageView hueBar = screen.find(Screen.COLOR, ImageView.class, 1);

        Screen.touch(hueBar, -100, 1);
        // Touches before the start or past the end of the hue bar are clamped to 0 and 360.
        assertEquals(0, fragment.hue);
        Screen.touch(hueBar, hueBar.getWidth() + 100, 1);
        assertEquals(360, fragment.hue);

        int far = picker.getWidth() + picker.getHeight() + 100;
        // Far outside the picker, the corners clamp to white (top left) and black (bottom right),
        // so saturation grows to the right and brightness falls downward.
        assertEquals(Color.WHITE, fragment.pickColor(-far, -far));
        assertEquals(Color.BLACK, fragment.pickColor(far, far));
        // The top-right corner gives full saturation and brightness at hue 360, the hue left by
        // the touch above.
        assertEquals(Color.HSVToColor(new float[] { 360, 1, 1 }), fragment.pickColor(far, -far));
    }
}
