/*
 * Robolectric tests that drive each editing page of the screen through Screen and check two
 * effects: the values in the fragment's TextOnImageStyle, and the picture compared with a bitmap
 * taken before the action. JUnit makes a new instance for each test, so every test starts from a
 * fresh Screen. The style is fetched once, so later assertions read the same object and expect the
 * controls to update it in place. slideChanges and clickChanges wrap the act-then-compare pattern,
 * and isHighlighted reads a button's selected state from its colour filter.
 */
package org.renvaren.app.android.scripture.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.CustomSeekBar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lib.app.shared.core.scripture.image.TextAlignment;
import lib.app.shared.core.scripture.image.TextOnImageStyle;
import lib.app.shared.core.scripture.image.TextShadowType;

/**
 * Each tab's controls, used on the screen, change the style and the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TextOnImageEditingTest
{
    /**
     * The colour the tests expect on a selected font entry's text and in the SRC_IN filter of a
     * highlighted button.
     */
    private static final int ACCENT = Color.parseColor("#1565C0");

    private final Screen screen = new Screen("Jesus wept", "John 11:35");
    /**
     * Read once per test, so it only reflects later changes if the fragment keeps mutating this
     * object rather than replacing it.
     */
    private final TextOnImageStyle style = screen.fragment.getTextStyle();

    // Slides the slider and checks that the picture changed
    private void slideChanges(CustomSeekBar slider, int progress)
    {
        Bitmap before = screen.picture();
        Screen.slideTo(slider, progress);
        // Checked so that a clamped or rejected value fails here, not later as an unchanged
        // picture.
        assertEquals(progress, slider.getProgress());
        // Only asks that at least one pixel differs, not what kind of change happened.
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);
    }

    /**
     * page is a Screen tab constant and button is the index of the ImageButton on that page.
     */
    private void clickChanges(int page, int button)
    {
        Bitmap before = screen.picture();
        screen.click(page, ImageButton.class, button);
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);
    }

    private boolean isHighlighted(ImageButton button)
    {
        // Highlighted means the icon drawable carries an SRC_IN filter in ACCENT; this relies on
        // equals matching a filter with the same colour and mode.
        return new PorterDuffColorFilter(ACCENT, PorterDuff.Mode.SRC_IN).equals(button.getDrawable().getColorFilter());
    }

    @Test
    public void tappingABackgroundShowsIt()
    {
        String shown = style.getImagePath();
        // Picks whichever of the first two backgrounds is not shown, so the tap is a real change:
        // if bg1 is shown, index 1 (bg2) is tapped, otherwise index 0 (bg1).
        int other = shown.equals("images/bg1.png") ? 1 : 0;
        screen.click(Screen.IMAGE, ImageView.class, other);

        assertEquals("images/bg" + (other + 1) + ".png", style.getImagePath());
        // Pixel (2, 2) is expected to be free of text, so it should match the new background
        // exactly.
        assertEquals(screen.background().getPixel(2, 2), screen.picture().getPixel(2, 2));
    }

    @Test
    public void tappingAFontFamilyDrawsInItAndHighlightsIt()
    {
        assertEquals("DejaVu Serif", style.getFontFamily());
        Bitmap before = screen.picture();
        // Entry 0 is expected to be the Sans family, moving away from the Serif default checked
        // above.
        screen.click(Screen.FONT, TextView.class, 0);

        assertEquals("DejaVu Sans", style.getFontFamily());
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);
        assertEquals(ACCENT, screen.find(Screen.FONT, TextView.class, 0).getCurrentTextColor());
        // Only the tapped entry takes the accent colour; its neighbour must not keep or share it.
        assertNotEquals(ACCENT, screen.find(Screen.FONT, TextView.class, 1).getCurrentTextColor());
    }

    @Test
    public void boldItalicSizeAndLetterSpacing()
    {
        // Bold is toggled under both families, so the on and off states are checked for each.
        for (String family : new String[] { "DejaVu Sans", "DejaVu Serif" })
        {
            screen.click(Screen.FONT, TextView.class, family.endsWith("Sans") ? 0 : 1);
            clickChanges(Screen.SIZE, 0);
            assertTrue(style.isBold());
            assertTrue(isHighlighted(screen.find(Screen.SIZE, ImageButton.class, 0)));
            // The second tap must both clear bold and redraw, so toggling off is not a no-op.
            clickChanges(Screen.SIZE, 0);
            assertFalse(style.isBold());
            assertFalse(isHighlighted(screen.find(Screen.SIZE, ImageButton.class, 0)));
        }
        clickChanges(Screen.SIZE, 1);
        assertTrue(style.isItalic());
        assertTrue(isHighlighted(screen.find(Screen.SIZE, ImageButton.class, 1)));

        slideChanges(screen.slider(Screen.SIZE, 0), 100);
        slideChanges(screen.slider(Screen.SIZE, 1), 50);
        // Progress 50 on the letter-spacing slider is expected to give 0.1.
        assertEquals(0.1f, style.getLetterSpacing(), 0.001f);
    }

    @Test
    public void alignmentAnchorsTheTextAndSpacingSlidersApply()
    {
        // With no shadow, the text bounds cover only the glyphs, so the edges can be compared with
        // the box.
        style.setShadowType(TextShadowType.NONE);
        int width = screen.picture().getWidth();
        int boxLeft = (int)(style.getLeft() * width / 100);
        // The box edges turn style percentages into pixels: for a 1080-pixel picture with left 10
        // and width 80, boxLeft is 108 and boxRight is 972.
        int boxRight = (int)((style.getLeft() + style.getWidth()) * width / 100);
        // The allowed error is 2% of the width, for example 21 pixels at 1080, to cover side
        // bearings of the glyphs.
        int tolerance = width / 50;

        // The alignment buttons are ordered left (0), centre (1), right (2).
        clickChanges(Screen.ALIGN, 0);
        assertEquals(TextAlignment.LEFT, style.getAlignment());
        assertEquals(boxLeft, screen.textBounds().left, tolerance);

        clickChanges(Screen.ALIGN, 2);
        assertEquals(TextAlignment.RIGHT, style.getAlignment());
        assertEquals(boxRight, screen.textBounds().right, tolerance);

        clickChanges(Screen.ALIGN, 1);
        assertEquals(TextAlignment.CENTER, style.getAlignment());
        assertEquals((boxLeft + boxRight) / 2f, screen.textBounds().exactCenterX(), tolerance);

        slideChanges(screen.slider(Screen.ALIGN, 0), 100);
        assertEquals(100, style.getLineSpacing());
        slideChanges(screen.slider(Screen.ALIGN, 1), 0);
        // Progress 0 on the width slider gives a width of 20, the same minimum that
        // TextOnImageRulesTest checks.
        assertEquals(20f, style.getWidth(), 0.01f);
    }

    @Test
    public void colourControlsChangeTheTextColourAndAlpha()
    {
        ImageView picker = screen.find(Screen.COLOR, ImageView.class, 0);
        Bitmap before = screen.picture();
        // The top-right corner of the picker is expected to give pure red at the starting hue.
        Screen.touch(picker, picker.getWidth() - 1, 0);
        assertEquals("#FF0000", style.getColor());
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);

        ImageView hueBar = screen.find(Screen.COLOR, ImageView.class, 1);
        before = screen.picture();
        Screen.touch(hueBar, hueBar.getWidth() / 2f, hueBar.getHeight() / 2f);
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(style.getColor()), hsv);
        // The middle of the hue bar should give a hue of about 180, half of the 0 to 360 range,
        // within 5 degrees.
        assertEquals(180, hsv[0], 5);
        assertTrue(Screen.changedPixels(before, screen.picture()) > 0);

        slideChanges(screen.slider(Screen.COLOR, 0), 0);
        // Progress 0 on the opacity slider is expected to give opacity 50, not 0.
        assertEquals(50, style.getOpacity());
    }

    @Test
    public void shadowButtonsAndSize()
    {
        // Clicking NONE must change the picture, so the starting shadow type is expected to be
        // something else; buttons are ordered NONE, SHADOW, GLOW.
        clickChanges(Screen.SHADOW, 0);
        assertEquals(TextShadowType.NONE, style.getShadowType());
        clickChanges(Screen.SHADOW, 2);
        assertEquals(TextShadowType.GLOW, style.getShadowType());
        clickChanges(Screen.SHADOW, 1);
        assertEquals(TextShadowType.SHADOW, style.getShadowType());
        assertTrue(isHighlighted(screen.find(Screen.SHADOW, ImageButton.class, 1)));

        slideChanges(screen.slider(Screen.SHADOW, 0), 100);
        // Full progress on the shadow-size slider is expected to give 0.2.
        assertEquals(0.2f, style.getShadowSize(), 0.001f);
    }

    @Test
    public void brightnessAndContrastChangeTheBackgroundAndZeroRestoresIt()
    {
        // Taken from the unadjusted background, so it serves both as the baseline for brightening
        // and as the value to restore.
        int corner = screen.background().getPixel(1, 1);
        slideChanges(screen.slider(Screen.ADJUST, 0), 75);
        // Progress 75 gives brightness 50, and progress 50 is the neutral point checked below.
        assertEquals(50, style.getBrightness());
        assertTrue(Color.red(screen.picture().getPixel(1, 1)) > Color.red(corner));
        slideChanges(screen.slider(Screen.ADJUST, 1), 100);
        assertEquals(80, style.getContrast());

        // Returning both sliders to 50 must clear every adjustment and give back the exact
        // original pixel, not just a close one.
        Screen.slideTo(screen.slider(Screen.ADJUST, 0), 50);
        Screen.slideTo(screen.slider(Screen.ADJUST, 1), 50);
        assertFalse(style.hasImageAdjustments());
        assertEquals(corner, screen.picture().getPixel(1, 1));
    }

    @Test
    public void draggingMovesTheTextAndPinchingScalesItsWidth()
    {
        Rect before = screen.textBounds();
        float left = style.getLeft();
        float top = style.getTop();
        // Bitmap pixels per view pixel: a 1080-pixel picture shown in a 540-pixel view gives 2, so
        // a 60-pixel drag moves the text 120 bitmap pixels.
        float scale = (float)screen.picture().getWidth() / screen.imageView().getWidth();
        screen.drag(-60, 80);
        // The drag in view pixels becomes a percentage of the picture: -60 × 2 × 100 / 1080 is
        // about -11.1 for the example above.
        assertEquals(left - 60 * scale * 100 / screen.picture().getWidth(), style.getLeft(), 0.5f);
        assertEquals(top + 80 * scale * 100 / screen.picture().getHeight(), style.getTop(), 0.5f);
        assertNotEquals(before, screen.textBounds());

        screen.drag(-2000, -2000);
        // A very large drag is expected to stop the box 3% from the left and top edges rather than
        // push it off the picture.
        assertEquals(3f, style.getLeft(), 0.2f);
        assertEquals(3f, style.getTop(), 0.2f);

        float width = style.getWidth();
        screen.pinch(600, 700, 560);
        // The expected factor 0.8 equals 560 / 700.
        assertEquals(width * 0.8f, style.getWidth(), 0.1f);
        left = style.getLeft();
        screen.pinch(600, 700, 1400);
        // A factor of 1400 / 700 = 2 would overshoot, so the width is expected to stop where the
        // box meets the right edge, at 100 - left.
        assertEquals(100 - left, style.getWidth(), 0.1f);
    }
}
