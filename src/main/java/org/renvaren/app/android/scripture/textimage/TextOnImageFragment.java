/*
 * Renders a scripture passage and its reference onto a background bitmap, lets the user restyle it
 * from a tabbed control panel, move it by dragging, resize it by pinching, and save or share the
 * result as a JPEG. onCreateView reads the arguments and builds a fresh TextOnImageStyle, then
 * loads fonts, builds the tabs, syncs the controls and does one auto-fitting render. Every control
 * writes into that shared style and calls refreshImage. refreshImage goes through
 * renderBackground: it loads the source image, applies cached brightness and contrast, copies the
 * result into baseBitmap and runs drawText. Positions and sizes are percentages of baseBitmap, so
 * the conversion helpers need it to exist, and recycleBitmaps must run before refreshImage
 * whenever the background image changes.
 */
package org.renvaren.app.android.scripture.textimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lib.app.shared.android.common.PermissionHelper;
import lib.app.shared.android.common.utils.PathUtils;
import lib.app.shared.android.common.utils.UiUtils;
import lib.app.shared.core.common.config.ImageCollection;
import lib.app.shared.core.common.config.ImageFile;
import lib.app.shared.core.common.config.fonts.FontList;
import lib.app.shared.core.common.utils.FileUtils;
import lib.app.shared.core.common.utils.StringUtils;
import lib.app.shared.core.scripture.books.Book;
import lib.app.shared.core.scripture.books.BookCollection;
import lib.app.shared.core.scripture.image.ImageSource;
import lib.app.shared.core.scripture.image.TextAlignment;
import lib.app.shared.core.scripture.image.TextOnImageConfig;
import lib.app.shared.core.scripture.image.TextOnImageStyle;
import lib.app.shared.core.scripture.image.TextShadowType;
import org.renvaren.app.android.common.components.CustomSeekBar;
import org.renvaren.app.android.common.components.CustomViewPager;
import org.renvaren.app.android.common.components.ImageSharer;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.BackgroundImageAdapter;
import org.renvaren.app.android.scripture.adapters.FontAdapter;
import org.renvaren.app.android.scripture.adapters.TabPage;
import org.renvaren.app.android.scripture.adapters.TabPagerAdapter;

/**
 * Fragment for placing text on an image.
 */
public class TextOnImageFragment extends BaseFragment
{
    // Events
    GestureDetectorCompat gestureDetector;
    /**
     * Fed each touch on the image before the gesture detector, so a pinch is recognised and
     * isScaling is set before any scroll in the same event is handled.
     */
    ScaleGestureDetector scaleDetector;
    /**
     * True between onScaleBegin and onScaleEnd; onScroll checks it so a two-finger pinch does not
     * also drag the text.
     */
    private boolean isScaling = false;

    /**
     * Wrapped into lines by drawText; referenceText is drawn once, below the last wrapped line.
     */
    private String mainText;
    private String referenceText;
    private BookCollection collection;
    private Book book;
    private View rootView;
    private ImageView imageView;
    /**
     * Decoded background, kept until recycleBitmaps so repeated renders do not decode the file
     * again.
     */
    private Bitmap sourceBitmap;
    /**
     * Same size as sourceBitmap; each render draws the background and text into it, and it is the
     * bitmap shown, saved and shared.
     */
    private Bitmap baseBitmap;
    /**
     * Brightness/contrast result cached for renderBackground; the two adjust sliders set it to
     * null so the next render recomputes it.
     */
    private Bitmap adjustedBitmap;
    /**
     * When true, renderBackground shrinks or measures the font size to fit the image. refreshImage
     * sets it to false after each render, so only the render started from onCreateView fits the
     * text.
     */
    private boolean autoFit = true;
    /**
     * Upper end of the font-size slider range, as a percent of the image height; auto-fit
     * overwrites it with the size at which the text block reaches 90% of the image height.
     */
    private float maxFontSize = 13;
    /**
     * The bold, italic and bold-italic faces stay null when the family lacks them, and createPaint
     * then fakes the style from the faces it has.
     */
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Typeface italicTypeface;
    private Typeface boldItalicTypeface;
    private TextOnImageStyle textStyle;
    private ImageView colorPickerView;
    private ImageButton leftAlignButton;
    private ImageButton centerAlignButton;
    private ImageButton rightAlignButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton shadowButton;
    private ImageButton noShadowButton;
    private ImageButton glowButton;
    private CustomSeekBar fontSizeSlider;
    private CustomSeekBar lineSpacingSlider;
    private CustomSeekBar letterSpacingSlider;
    private CustomSeekBar textWidthSlider;
    private CustomSeekBar opacitySlider;
    private CustomSeekBar shadowSizeSlider;
    private CustomSeekBar brightnessSlider;
    private CustomSeekBar contrastSlider;
    /**
     * Height of the text block from the last layout pass, in bitmap pixels; onScroll uses it to
     * keep the block's bottom inside the image.
     */
    private int textHeight;
    /**
     * Selected hue in degrees, 0 to 360, shared by the hue bar, the colour picker gradient and
     * pickColor.
     */
    int hue = 0;
    /**
     * Last saturation picked in the colour square; getColorHsv puts it back for colours whose HSV
     * value is zero.
     */
    private float saturation = 0f;
    private ImageView hueView;
    private Bitmap hueStripBitmap;
    private Bitmap hueBarBitmap;
    private Bitmap gradientBitmap;
    private Bitmap colorPickerBitmap;
    private FontAdapter fontAdapter;
    BackgroundImageAdapter backgroundAdapter;
    /**
     * Assigned in onAttach from the host activity and called by notifySelected on a double tap.
     */
    private TextSelectionFragment.OnSelectedTextListener listener = null;

    /**
     * Horizontal inset of the hue strip; renderHueBar and xToHue both use it, so the handle and
     * the touch mapping stay aligned.
     */
    private int getMargin() { return dpToPx(16); }

    /**
     * Both text colours read the same "TextColor" theme entry and differ only in the fallback used
     * when it is absent.
     */
    private int getTextColor() { return getThemeColor("TextColor",
            Color.BLACK); }
    private int getSecondaryTextColor() { return getThemeColor("TextColor",
            Color.DKGRAY); }
    /**
     * Root of external storage; saveImage and shareImage write their JPEG files straight into it.
     */
    private String getStorageDirectory() { return Environment.getExternalStorageDirectory().getAbsolutePath(); }
    private float getMaxFontSize() { return maxFontSize; }
    /**
     * Font sizes are percentages of the image height, so 3 here means 3% of the bitmap's height.
     */
    private float getMinFontSize() { return 3f; }
    final TextOnImageStyle getTextStyle() { return textStyle; }
    private int getSliderBarColor() { return getThemeColor("SliderBarColor", Color.LTGRAY); }
    private int getSliderProgressColor() { return getThemeColor("SliderProgressColor", Color.GRAY); }
    final int getTabIconColor() { return getAccentColor(); }
    final int getInactiveColor() { return Color.parseColor("#909090"); }

    /**
     * Converts the stored colour to HSV for the picker. A colour with value 0 (black) does not
     * keep its saturation through the conversion, so the last picked saturation is put back; this
     * keeps the picker marker where the user tapped.
     */
    private float[] getColorHsv()
    {
        float[] hsv = new float[3];
        Color.colorToHSV(getSelectedColor(), hsv);
        if (hsv[2] == 0)
            hsv[1] = saturation;
        return hsv;
    }

    /**
     * Parses the style's colour string; -1, used when parsing fails, is opaque white as an ARGB
     * int.
     */
    private int getSelectedColor()
    {
        return UiUtils.parseColor(getTextStyle().getColor(), -1);
    }

    /**
     * A null canvas makes drawText do the full line layout and return the height without drawing
     * anything.
     */
    private int measureTextHeight()
    {
        return drawText(null);
    }

    /**
     * setupTabs adds the font tab only when this returns true, so fontAdapter stays null for a
     * single-font library.
     */
    private boolean hasMultipleFonts()
    {
        return getLibrary().getConfig().getFonts().getCount() > 1;
    }

    /**
     * Pushes the current style into every control. The hue bar and colour picker only render once
     * their views have a size; the layout listeners in createColorTab render them again later.
     */
    private void updateControls()
    {
        TextOnImageStyle textStyle = getTextStyle();

        // Buttons:
        updateButtonStates();

        // Sliders:
        applyStyleToControls(textStyle);

        // Color tab:
        updateHueBar();
        updateColorPicker();

        if (fontAdapter != null)
        {
            fontAdapter.setSelectedFont(textStyle.getFontFamily());
        }
    }

    // Attach the tabs to the pager
    private void setupTabs()
    {
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        CustomViewPager viewPager = rootView.findViewById(R.id.pager);
        viewPager.setSwipeable(false);

        if (tabLayout != null)
        {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorHeight(dpToPx(4));
            tabLayout.setSelectedTabIndicatorColor(getAccentColor());
            tabLayout.setBackgroundColor(getThemeColor("ImageTabsBackgroundColor", Color.WHITE));

            List<TabPage> viewPagerTabs = new ArrayList<>();
            viewPagerTabs.add(createImageTab());
            if (hasMultipleFonts())
            {
                viewPagerTabs.add(createFontTab());
            }
            viewPagerTabs.add(createSizeTab());
            viewPagerTabs.add(createAlignTab());
            viewPagerTabs.add(createColorTab());
            viewPagerTabs.add(createShadowTab());
            viewPagerTabs.add(createAdjustTab());

            PagerAdapter pagerAdapter = new TabPagerAdapter(viewPagerTabs);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(10);
            tabLayout.setupWithViewPager(viewPager);

            // Get the tabs again (as the TabLayout.Tab type) after we have
            // attached the tabLayout to the viewPager:
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                {
                    tab.setIcon(viewPagerTabs.get(i).getIconId());
                    Drawable tabIconDrawable = tab.getIcon();
                    if (tabIconDrawable != null)
                    {
                        // Tab 0, the image tab, starts out selected, so only its icon gets the
                        // active tint at setup.
                        tabIconDrawable.setColorFilter(i == 0 ? getTabIconColor() : getInactiveColor(),
                                PorterDuff.Mode.SRC_IN);
                    }
                }
            }
            // The colours are read once here and captured by the listener, so later tab changes
            // use the theme as it was when the tabs were built.
            final int tabIconTextColor = getTabIconColor();
            final int inactiveTextColor = getInactiveColor();
            // Use color filters as needed to change tab icon colors:
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Drawable tabIconDrawable = tab.getIcon();
                    if (tabIconDrawable != null)
                    {
                        tabIconDrawable.setColorFilter(tabIconTextColor, PorterDuff.Mode.SRC_IN);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Drawable tabIconDrawable = tab.getIcon();
                    if (tabIconDrawable != null)
                    {
                        tabIconDrawable.setColorFilter(inactiveTextColor, PorterDuff.Mode.SRC_IN);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * Picks the font family from the book's text-on-image config, then from the collection's
     * config if the book's is empty. If neither gives a family, it uses the first font in the
     * library. The typefaces must be loaded here, before the first render, because createPaint
     * reads them.
     */
    private void initText()
    {
        String fontFamily = null;
        if (book != null && collection != null)
        {
            TextOnImageConfig config = book.getTextOnImageConfig();
            if (config.isEmpty())
            {
                config = collection.getTextOnImageConfig();
            }
            fontFamily = config.getFontFamily();
        }

        if (StringUtils.isEmpty(fontFamily))
        {
            FontList fonts = getLibrary().getConfig().getFonts();
            fontFamily = fonts.getFirst().getFamily();
        }

        getTextStyle().setFontFamily(fontFamily);
        loadTypefaces();
    }

    /**
     * Does nothing while the view has zero width; the layout listener on its parent calls this
     * again once a width exists.
     */
    final void updateHueBar()
    {
        if (hueView.getWidth() > 0)
        {
            Bitmap bitmap = renderHueBar(hueView.getWidth());
            hueView.setImageBitmap(bitmap);
        }
    }

    final void updateColorPicker()
    {
        if (colorPickerView.getWidth() > 0 && colorPickerView.getHeight() > 0)
        {
            Bitmap bitmap = renderColorPicker(colorPickerView.getWidth(), colorPickerView.getHeight());
            colorPickerView.setImageBitmap(bitmap);
        }
    }

    /**
     * Renders first and only then clears autoFit, so the fitting pass runs for this render and no
     * later one. requestLayout is needed because the bitmap's size changes when a new background
     * is loaded.
     */
    final void refreshImage()
    {
        Bitmap bitmap = renderBackground();
        autoFit = false;
        imageView.setImageBitmap(bitmap);
        imageView.requestLayout();
    }

    /**
     * Tints each toggle with the accent colour when its state matches the style and grey
     * otherwise. The null checks cover buttons whose tab has not been built.
     */
    final void updateButtonStates()
    {
        TextOnImageStyle textStyle = getTextStyle();

        if (leftAlignButton != null)
        {
            setButtonIcon(leftAlignButton, R.drawable.ic_format_align_left_black_24, textStyle.getAlignment() == TextAlignment.LEFT);
        }
        if (centerAlignButton != null)
        {
            setButtonIcon(centerAlignButton, R.drawable.ic_format_align_center_black_24, textStyle.getAlignment() == TextAlignment.CENTER);
        }
        if (rightAlignButton != null)
        {
            setButtonIcon(rightAlignButton, R.drawable.ic_format_align_right_black_24, textStyle.getAlignment() == TextAlignment.RIGHT);
        }
        if (boldButton != null)
        {
            setButtonIcon(boldButton, R.drawable.ic_format_bold_black_24, textStyle.isBold());
        }
        if (italicButton != null)
        {
            setButtonIcon(italicButton, R.drawable.ic_format_italic_black_24, textStyle.isItalic());
        }
        if (noShadowButton != null)
        {
            setButtonIcon(noShadowButton, R.drawable.ic_text_shadow_none_black_24dp,
                    textStyle.getShadowType() == TextShadowType.NONE);
        }
        if (shadowButton != null)
        {
            setButtonIcon(shadowButton, R.drawable.ic_text_shadow_black_24dp,
                    textStyle.getShadowType() == TextShadowType.SHADOW);
        }
        if (glowButton != null)
        {
            setButtonIcon(glowButton, R.drawable.ic_text_glow_black_24dp,
                    textStyle.getShadowType() == TextShadowType.GLOW);
        }
    }

    private void updateTextWidthSlider()
    {
        if (textWidthSlider != null)
        {
            setSliderValue(textWidthSlider, getTextStyle().getWidth(), 20, 100);
        }
    }

    /**
     * The regular face is always requested; bold, italic and bold-italic are loaded only when
     * FontList reports that combination, and are otherwise reset to null so a face from the
     * previous family is not reused.
     */
    final void loadTypefaces()
    {
        FontList fonts = getLibrary().getConfig().getFonts();
        String fontFamily = getTextStyle().getFontFamily();
        regularTypeface = getTypefaceManager().getTypeface(getContext(), getLibrary(), fontFamily,
                "normal", "normal");
        // Bold and italic typefaces are only loaded if the font provides them:
        boldTypeface = null;
        if (fonts.hasFont(fontFamily, "bold", "normal"))
        {
            boldTypeface = getTypefaceManager().getTypeface(getContext(), getLibrary(), fontFamily,
                    "bold", "normal");
        }
        italicTypeface = null;
        if (fonts.hasFont(fontFamily, "normal", "italic"))
        {
            italicTypeface = getTypefaceManager().getTypeface(getContext(), getLibrary(), fontFamily,
                    "normal", "italic");
        }
        boldItalicTypeface = null;
        if (fonts.hasFont(fontFamily, "bold", "italic"))
        {
            boldItalicTypeface = getTypefaceManager().getTypeface(getContext(), getLibrary(), fontFamily,
                    "bold", "italic");
        }
    }

    /**
     * Maps slider progress 0 to 100 onto a range; for example, percent 50 with min -20 and max 100
     * gives -20 + 50 * 120 / 100 = 40.
     */
    private float interpolate(int percent, float min, float max)
    {
        return min + percent * (max - min) / 100f;
    }

    /**
     * Converts a percentage of the base bitmap's width to pixels, truncating; 25 on a 1080-px-wide
     * bitmap gives 270. The base bitmap must already exist.
     */
    private int toPixelX(float percent)
    {
        return (int)(percent * baseBitmap.getWidth() / 100f);
    }

    /**
     * Inverse of toPixelX; on a 1080-px-wide bitmap, x = 270 gives 25.0.
     */
    private float xToPercent(int x)
    {
        return (float)(x * 100.0 / baseBitmap.getWidth());
    }

    private int toPixelY(float percent)
    {
        return (int)(percent * baseBitmap.getHeight() / 100f);
    }

    private float yToPercent(int y)
    {
        return (float)(y * 100.0 / baseBitmap.getHeight());
    }

    /**
     * Only the ASCII space counts as a break point in drawText, so tabs and other whitespace never
     * start a new line.
     */
    private boolean isSpace(char ch)
    {
        return ch == ' ';
    }

    /**
     * Looks up a named colour for the active colour theme and falls back to defaultColor when the
     * entry is missing or does not parse.
     */
    private int getThemeColor(String name, int defaultColor)
    {
        return UiUtils.parseColor(getLibrary().getStyleConfig().getColors().getColor(name,
                getLibrary().getStyleConfig().getColorTheme()), defaultColor);
    }

    // Wraps the text into lines and draws them (if a canvas is given); returns the height used
    private int drawText(Canvas targetCanvas)
    {
        // Wraps the text greedily: it appends one character at a time and measures the whole line
        // after each. When the line's right bound passes the box width, the line breaks at the
        // last space. The text after that space moves to the next line and the space itself is
        // dropped. For example, if "ab c" overflows, "ab" is emitted and "c" starts the next line.
        // With no usable space, the overflowing line is emitted whole, so it can be wider than the
        // box. Line height is the tallest bounds measured anywhere in the text.
        TextOnImageStyle textStyle = getTextStyle();
        Paint paint = createPaint(textStyle);

        String text = mainText;
        int textWidth = toPixelX(textStyle.getWidth());

        StringBuilder line = new StringBuilder();
        List<String> lines = new ArrayList<>();
        Rect lineBounds = new Rect();
        int lineHeight = 0;

        int lastSpace = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            // A newline emits the current line even if it is empty, so blank lines in the source
            // keep their vertical space.
            if (ch == '\n')
            {
                String strLine = line.toString();
                paint.getTextBounds(strLine, 0, strLine.length(), lineBounds);
                lineHeight = Math.max(lineBounds.height(), lineHeight);
                line.setLength(0);
                lines.add(strLine);
                lastSpace = 0;
            }
            else
            {
                if (isSpace(ch))
                    lastSpace = line.length();
                line.append(text.charAt(i));

                String strLine = line.toString();
                paint.getTextBounds(strLine, 0, strLine.length(), lineBounds);
                lineHeight = Math.max(lineBounds.height(), lineHeight);
                if (lineBounds.right > textWidth)
                {
                    line.setLength(0);
                    // lastSpace is 0 both after a reset and when the space is the line's first
                    // character, so a leading space is never used as a break.
                    if (lastSpace > 0)
                    {
                        line.append(strLine.substring(lastSpace + 1));
                        strLine = strLine.substring(0, lastSpace);
                        lastSpace = 0;
                    }
                    lines.add(strLine);
                }
            }
        }
        // Flushes the last unfinished line; text that ends exactly on a newline adds nothing more
        // here.
        if (line.length() > 0)
        {
            lines.add(line.toString());
        }

        // The anchor depends on the alignment. On a 1000-px-wide bitmap with left 10 and width 80,
        // LEFT draws from x 100, CENTER around x 500 and RIGHT ends at x 900.
        int lineTop = toPixelY(textStyle.getTop());
        int horzPosition = 0;
        switch (textStyle.getAlignment())
        {
            case LEFT:
                horzPosition = toPixelX(textStyle.getLeft());
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case CENTER:
                horzPosition = toPixelX(textStyle.getLeft() + textStyle.getWidth() / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case RIGHT:
                horzPosition = toPixelX(textStyle.getLeft() + textStyle.getWidth());
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        // Canvas.drawText takes a baseline, so the y position moves down one line height before
        // each line is drawn. The line-spacing percentage then adds its share of the line height:
        // a spacing of 20 with a 50-px line height adds 10 px, and negative values pull the lines
        // closer together.
        for (String strLine : lines)
        {
            lineTop += lineHeight;
            if (targetCanvas != null)
            {
                targetCanvas.drawText(strLine, horzPosition, lineTop, paint);
            }
            lineTop += textStyle.getLineSpacing() * lineHeight / 100;
        }

        // The reference sits one and a half line heights below the last line; the compound
        // assignment truncates the double result back to an int.
        lineTop += lineHeight * 1.5;

        if (targetCanvas != null)
        {
            targetCanvas.drawText(referenceText, horzPosition, lineTop, paint);
        }

        // The returned height runs from the box top to the reference's baseline, so the
        // reference's descenders are not included.
        return lineTop - toPixelY(textStyle.getTop());
    }

    /**
     * Builds the paint for the current style. Opacity 50 to 100 becomes an alpha of 0 to 255, so
     * 75 gives 191. A missing bold face is replaced by fake bold and a missing italic face by a
     * -0.25 skew. Text size is a percentage of the bitmap height: size 10 on a 1080-px-tall image
     * gives 108 px.
     */
    private Paint createPaint(TextOnImageStyle textStyle)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getSelectedColor());
        paint.setAlpha(textStyle.getOpacity() * 255 / 100);  // Alpha may range from 0-255
        if (!textStyle.isBold() && !textStyle.isItalic())
        {
            paint.setTypeface(regularTypeface);
        }
        else if (textStyle.isBold() && textStyle.isItalic())
        {
            if (boldItalicTypeface != null)
            {
                paint.setTypeface(boldItalicTypeface);
            }
            else
            {
                if (boldTypeface == null)
                {
                    paint.setTypeface(regularTypeface);
                    paint.setFakeBoldText(true);
                }
                else
                {
                    paint.setTypeface(boldTypeface);
                }
                paint.setTextSkewX(-0.25f);
            }
        }
        else if (textStyle.isBold())
        {
            if (boldTypeface != null)
            {
                paint.setTypeface(boldTypeface);
            }
            else
            {
                paint.setTypeface(regularTypeface);
                paint.setFakeBoldText(true);
            }
        }
        else if (textStyle.isItalic())
        {
            if (italicTypeface != null)
            {
                paint.setTypeface(italicTypeface);
            }
            else
            {
                paint.setTypeface(regularTypeface);
                paint.setTextSkewX(-0.25f);
            }
        }

        int textSize = (int)(textStyle.getFontSize() * baseBitmap.getHeight() / 100f);
        paint.setTextSize(textSize);
        // Alignment is reset here, and drawText then sets the alignment for the layout it is
        // doing; measurement uses left alignment.
        paint.setTextAlign(Paint.Align.LEFT);

        if (supportsLetterSpacing())
        {
            paint.setLetterSpacing(textStyle.getLetterSpacing());
        }

        // Set the shadow layer:
        paint.setStyle(Paint.Style.FILL);
        float dx, dy;
        // SHADOW uses shadowSize times the text size as both the blur radius and the down-right
        // offset; 0.1 at 108 px gives about 10.8. GLOW doubles the radius with no offset, so a
        // black halo surrounds the glyphs evenly.
        switch (textStyle.getShadowType())
        {
            case NONE:
                break;
            case SHADOW:
                dx = textStyle.getShadowSize() * textSize;
                dy = dx;
                paint.setShadowLayer(dx, dx, dy, Color.BLACK);
                break;
            case GLOW:
                dx = textStyle.getShadowSize() * textSize * 2;
                dy = 0;
                paint.setShadowLayer(dx, dy, dy, Color.BLACK);
                break;
        }

        return paint;
    }

    /**
     * Standard slider row with an 18 dp left inset and a 6 dp top inset.
     */
    private CustomSeekBar addSliderRow(ViewGroup parent, int icon)
    {
        return addSliderRowPadded(parent, icon, dpToPx(18), dpToPx(6));
    }

    /**
     * Builds a horizontal row with a tinted icon and a slider that takes the remaining width, adds
     * it to parent and returns the slider so the caller can keep it in a field. Only changes
     * flagged fromUser reach onSliderChanged, so progress set from code through setSliderValue
     * does not write back into the style.
     */
    private CustomSeekBar addSliderRowPadded(ViewGroup parent, int icon, int leftPadding, int topPadding)
    {
        LinearLayout propertyRow = new LinearLayout(getActivity());
        propertyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        propertyRow.setPadding(leftPadding, topPadding, dpToPx(18), 0);
        propertyRow.setOrientation(LinearLayout.HORIZONTAL);

        ImageView iconImageView = new ImageView(getActivity());
        iconImageView.setLayoutParams(new LinearLayout.LayoutParams(
                dpToPx(36), LayoutParams.MATCH_PARENT));
        iconImageView.setPadding(dpToPx(6), 0, dpToPx(6), 0);
        iconImageView.setImageResource(icon);
        iconImageView.setColorFilter(getSecondaryTextColor());
        propertyRow.addView(iconImageView);

        CustomSeekBar slider = new CustomSeekBar(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.setMargins(0, 0, 0, 0);
        slider.setLayoutParams(params);
        slider.setPadding(dpToPx(4), dpToPx(8), 0, dpToPx(8));

        slider.setBarColor(getSliderBarColor());
        slider.setProgressColor(getSliderProgressColor());
        slider.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    onSliderChanged(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(CustomSeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(CustomSeekBar seekBar)
            {
            }
        });

        propertyRow.addView(slider);

        parent.addView(propertyRow);

        return slider;
    }

    /**
     * Only the ids and strings go into the arguments; onCreateView resolves the collection and
     * book through the library. Both collection and book must be non-null here because their ids
     * are read at once.
     */
    public static TextOnImageFragment newInstance(BookCollection collection, Book book, String text, String referenceText)
    {
        TextOnImageFragment textOnImageFragment = new TextOnImageFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("ref-text", referenceText);
        args.putString("bc-id", collection.getId());
        args.putString("book-id", book.getId());
        textOnImageFragment.setArguments(args);

        return textOnImageFragment;
    }

    private int interpolateInt(int percent, float min, float max)
    {
        return (int)interpolate(percent, min, max);
    }

    /**
     * Clamps the width so the box ends inside the image (at most 100 minus left) and never exceeds
     * 97%. It then moves left so the right edge (RIGHT) or the centre (CENTER) stays put. For
     * example, CENTER with left 10 shrinking from 80 to 60 gives dx -20 and left 20, and the
     * centre stays at 50. LEFT returns without moving the box.
     */
    private void setTextWidth(float width)
    {
        TextOnImageStyle textStyle = getTextStyle();
        float max = 100 - textStyle.getLeft();
        width = Math.min(width, max);
        width = Math.min(width, 97f);

        float dx = width - textStyle.getWidth();
        textStyle.setWidth(width);

        float left = textStyle.getLeft();
        switch (textStyle.getAlignment())
        {
            case RIGHT:
                left -= dx;
                break;
            case CENTER:
                left -= dx / 2;
                break;
            default:
                return;
        }

        // Growing a centred or right-aligned box could push left below zero, so it is clamped at
        // the image edge.
        textStyle.setLeft(Math.max(left, 0.0f));
    }

    /**
     * Maps slider progress onto each property's range: font size from the minimum to maxFontSize,
     * letter spacing 0 to 0.2, line spacing -20 to 100, width 20 to 100, opacity 50 to 100,
     * brightness -100 to 100, contrast -80 to 80 and shadow 0 to 0.2. Every path ends in a redraw.
     * These ranges must match the ones in applyStyleToControls.
     */
    private void onSliderChanged(View sliderView, int percent)
    {
        TextOnImageStyle textStyle = getTextStyle();
        if (sliderView == fontSizeSlider)
        {
            textStyle.setFontSize(interpolate(percent, getMinFontSize(), getMaxFontSize()));
        }
        else if (sliderView == letterSpacingSlider)
        {
            textStyle.setLetterSpacing(interpolate(percent, 0, 0.2f));
        }
        else if (sliderView == lineSpacingSlider)
        {
            textStyle.setLineSpacing(interpolateInt(percent, -20, 100));
        }
        else if (sliderView == textWidthSlider)
        {
            setTextWidth(interpolate(percent, 20, 100));
        }
        else if (sliderView == opacitySlider)
        {
            textStyle.setOpacity(interpolateInt(percent, 50, 100));
        }
        else if (sliderView == brightnessSlider)
        {
            textStyle.setBrightness(interpolateInt(percent, -100, 100));
            adjustedBitmap = null;
        }
        else if (sliderView == contrastSlider)
        {
            textStyle.setContrast(interpolateInt(percent, -80, 80));
            adjustedBitmap = null;
        }
        else if (sliderView == shadowSizeSlider)
        {
            textStyle.setShadowSize(interpolate(percent, 0, 0.2f));
        }
        refreshImage();
    }

    /**
     * Inverse of onSliderChanged: each stored value is turned back into slider progress using the
     * same range. Sliders that were never created, such as letter spacing before API 21, are
     * skipped.
     */
    private void applyStyleToControls(TextOnImageStyle textStyle)
    {
        if (fontSizeSlider != null)
        {
            setSliderValue(fontSizeSlider, textStyle.getFontSize(), getMinFontSize(), getMaxFontSize());
        }
        if (letterSpacingSlider != null)
        {
            setSliderValue(letterSpacingSlider, textStyle.getLetterSpacing(), 0, 0.2f);
        }
        if (lineSpacingSlider != null)
        {
            setSliderValue(lineSpacingSlider, textStyle.getLineSpacing(), -20, 100);
        }
        updateTextWidthSlider();
        if (opacitySlider != null)
        {
            setSliderValue(opacitySlider, textStyle.getOpacity(), 50, 100);
        }
        if (brightnessSlider != null)
        {
            setSliderValue(brightnessSlider, textStyle.getBrightness(), -100, 100);
        }
        if (contrastSlider != null)
        {
            setSliderValue(contrastSlider, textStyle.getContrast(), -80, 80);
        }
        if (shadowSizeSlider != null)
        {
            setSliderValue(shadowSizeSlider, textStyle.getShadowSize(), 0, 0.2f);
        }
    }

    /**
     * Maps a tap in the colour square to saturation (left to right) and value (bottom to top)
     * inside the same 8 dp inset that renderColorPicker uses. Both are clamped to 0 to 1. For
     * example, with an inset of 8 px on a 216-px-wide view, x 108 gives saturation 0.5. Saturation
     * is kept in the field for getColorHsv.
     */
    final int pickColor(int x, int y)
    {
        int margin = dpToPx(8);
        float width = colorPickerView.getWidth();
        float height = colorPickerView.getHeight();
        saturation = x - margin;
        saturation /= width - 2 * margin;
        saturation = Math.min(1.0f, Math.max(0, saturation));

        float value = y - margin;
        value /= height - 2 * margin;
        value = 1.0f - value;
        value = Math.max(0, Math.min(1.0f, value));

        float[] hsv = new float[] {hue, saturation, value};
        return Color.HSVToColor(hsv);
    }

    /**
     * Loads a fresh copy of the drawable on each call and tints it, so the tint of one button does
     * not carry over to another use of the same resource.
     */
    private void setButtonIcon(ImageButton button, int resourceId, boolean isOn)
    {
        Drawable buttonDrawable = ResourcesCompat.getDrawable(getResources(),
                resourceId, null);
        buttonDrawable = UiUtils.tintDrawable(buttonDrawable,
                isOn ? getAccentColor() : Color.GRAY);
        button.setImageDrawable(buttonDrawable);
    }

    /**
     * Inverse of interpolate: for a font size of 8 with min 3 and max 13, the progress is round(5
     * * 100 / 10) = 50.
     */
    private void setSliderValue(CustomSeekBar slider, float value, float min, float max)
    {
        int n = Math.round((value - min) * 100 / (max - min));
        slider.setProgress(n);
    }

    private void addAlignButtons(LinearLayout parent)
    {
        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        leftAlignButton = createIconButton(R.drawable.ic_format_align_left_black_24);
        row.addView(leftAlignButton);
        centerAlignButton = createIconButton(R.drawable.ic_format_align_center_black_24);
        row.addView(centerAlignButton);
        rightAlignButton = createIconButton(R.drawable.ic_format_align_right_black_24);
        row.addView(rightAlignButton);

        leftAlignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setAlignment(TextAlignment.LEFT);
                updateButtonStates();
                refreshImage();
            }
        });
        centerAlignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setAlignment(TextAlignment.CENTER);
                updateButtonStates();
                refreshImage();
            }
        });
        rightAlignButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setAlignment(TextAlignment.RIGHT);
                updateButtonStates();
                refreshImage();
            }
        });

        parent.addView(row);
    }

    /**
     * Each toggle flips one flag on the style and reloads the typefaces before the redraw, so
     * createPaint sees faces for the current family.
     */
    private void addBoldItalicButtons(LinearLayout parent)
    {
        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        boldButton = createIconButton(R.drawable.ic_format_bold_black_24);
        row.addView(boldButton);
        italicButton = createIconButton(R.drawable.ic_format_italic_black_24);
        row.addView(italicButton);

        boldButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setBold(!getTextStyle().isBold());
                loadTypefaces();
                updateButtonStates();
                refreshImage();
            }
        });
        italicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setItalic(!getTextStyle().isItalic());
                loadTypefaces();
                updateButtonStates();
                refreshImage();
            }
        });

        parent.addView(row);
    }

    /**
     * The three shadow buttons act as a radio group: each sets one shadow type, and
     * updateButtonStates highlights only the matching button.
     */
    private void addShadowButtons(LinearLayout parent)
    {
        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        noShadowButton = createIconButton(R.drawable.ic_text_shadow_none_black_24dp);
        row.addView(noShadowButton);
        shadowButton = createIconButton(R.drawable.ic_text_shadow_black_24dp);
        row.addView(shadowButton);
        glowButton = createIconButton(R.drawable.ic_text_glow_black_24dp);
        row.addView(glowButton);

        noShadowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setShadowType(TextShadowType.NONE);
                updateButtonStates();
                refreshImage();
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setShadowType(TextShadowType.SHADOW);
                updateButtonStates();
                refreshImage();
            }
        });
        glowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getTextStyle().setShadowType(TextShadowType.GLOW);
                updateButtonStates();
                refreshImage();
            }
        });

        parent.addView(row);
    }

    private ImageButton createIconButton(int imageResourceId)
    {
        ImageButton button = new ImageButton(getActivity());
        button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setImageResource(imageResourceId);
        return button;
    }

    /**
     * topPadding is in dp and converted here; the tab pages use 10 and the image grid uses 2.
     */
    private LinearLayout createColumn(int topPadding)
    {
        LinearLayout column = new LinearLayout(getActivity());
        column.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        column.setPadding(0, dpToPx(topPadding), 0, 0);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    private LinearLayout createTabColumn()
    {
        return createColumn(10);
    }

    /**
     * Shows the library's "background" images in a four-column grid. Choosing one switches the
     * style to that asset and recycles the cached bitmaps so renderBackground decodes the new
     * image. Without an attached activity, the page is returned empty.
     */
    private TabPage createImageTab()
    {
        LinearLayout column = createColumn(2);
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_image_black_24);

        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager= new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);

            final ImageCollection images = getBackgroundImages();
            backgroundAdapter = new BackgroundImageAdapter(getActivity(), getLibrary(), images);
            backgroundAdapter.setOnItemClickListener(new BackgroundImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position)
                {
                    ImageFile image = (ImageFile) images.get(position);
                    getTextStyle().setImage(ImageSource.ASSETS, image.getFilename());
                    recycleBitmaps();
                    refreshImage();
                }
            });
            recyclerView.setAdapter(backgroundAdapter);
            column.addView(recyclerView);
        }

        return tab;
    }

    /**
     * Lists the library fonts. Choosing one reloads the typefaces and redraws; the background
     * bitmaps stay as they are because only the text changes. The adapter is kept in a field so
     * updateControls can mark the selected family.
     */
    private TabPage createFontTab()
    {
        LinearLayout column = createTabColumn();
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_font_choice_black_24);

        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            RecyclerView recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            fontAdapter = new FontAdapter(recyclerView, getActivity(), getLibrary());
            fontAdapter.setTextColor(getTextColor());
            fontAdapter.setHighlightColor(getAccentColor());
            fontAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String fontFamily)
                {
                    getTextStyle().setFontFamily(fontFamily);
                    loadTypefaces();
                    refreshImage();
                }
            });
            recyclerView.setAdapter(fontAdapter);
            column.addView(recyclerView);
        }

        return tab;
    }

    /**
     * Paint.setLetterSpacing needs this API level, so both the letter-spacing slider in
     * createSizeTab and the paint setting in createPaint check it.
     */
    private boolean supportsLetterSpacing()
    {
        // Only in version 5.0, release 21 (Lollipop) and up
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The letter-spacing slider exists only on supporting devices, so letterSpacingSlider can stay
     * null and every use of it is null-checked.
     */
    private TabPage createSizeTab()
    {
        LinearLayout column = createTabColumn();
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_action_font_bigger_black);

        addBoldItalicButtons(column);
        fontSizeSlider = addSliderRow(column, R.drawable.ic_action_font_bigger_black);
        if (supportsLetterSpacing())
        {
            letterSpacingSlider = addSliderRow(column, R.drawable.ic_letter_spacing_black);
        }

        return tab;
    }

    private TabPage createAlignTab()
    {
        LinearLayout column = createTabColumn();
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_format_align_center_black_24);

        addAlignButtons(column);
        lineSpacingSlider = addSliderRow(column, R.drawable.ic_format_line_spacing_black_24);
        textWidthSlider = addSliderRow(column, R.drawable.ic_text_width_black);

        return tab;
    }

    /**
     * Maps a touch x across the hue strip's inner width to degrees. For a 392-px-wide view with a
     * 16-px margin, the strip is 360 px, so x 196 gives 180. Touches in the margins clamp to 0 or
     * 360.
     */
    private int xToHue(int x)
    {
        int width = hueView.getWidth() - getMargin() * 2;
        int xpos = x - getMargin();
        int hue = xpos * 360 / width;
        hue = Math.min(hue, 360);
        hue = Math.max(0, hue);
        return hue;
    }

    /**
     * Replaces only the hue and keeps the current saturation and value, using the remembered
     * saturation when the colour is black.
     */
    private void setHue(int hue)
    {
        float[] hsv = getColorHsv();
        hsv[0] = hue;
        int color = Color.HSVToColor(hsv);
        getTextStyle().setColor(color);
    }

    /**
     * Splits the page 0.9 to 1.1 between the saturation/value square on the left and the hue bar
     * plus opacity slider on the right. The layout listeners re-render the square and the bar only
     * when a size actually changes, since both render methods skip zero-sized views. Both touch
     * handlers act only on ACTION_DOWN, so dragging across them does not change the colour, and
     * they return true to claim the gesture.
     */
    private TabPage createColorTab()
    {
        LinearLayout column = createTabColumn();
        column.setOrientation(LinearLayout.HORIZONTAL);
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_format_color_fill_black_24dp);

        final LinearLayout colorBarLayout = new LinearLayout(getActivity());
        colorBarLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 0.9f));
        colorBarLayout.setPadding(dpToPx(18), dpToPx(6), dpToPx(6), dpToPx(12));
        colorBarLayout.setOrientation(LinearLayout.VERTICAL);
        column.addView(colorBarLayout);

        colorBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    updateColorPicker();
                }
            }
        });

        colorPickerView = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        colorPickerView.setLayoutParams(params);
        colorPickerView.setScaleType(ImageView.ScaleType.FIT_XY);
        colorBarLayout.addView(colorPickerView);

        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    getTextStyle().setColor(pickColor(x, y));
                    updateColorPicker();
                    refreshImage();
                }
                return true;
            }
        });

        final LinearLayout lineColorLayout = new LinearLayout(getActivity());
        lineColorLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.1f));
        lineColorLayout.setPadding(0, dpToPx(8), dpToPx(10), 0);
        lineColorLayout.setOrientation(LinearLayout.VERTICAL);
        column.addView(lineColorLayout);

        lineColorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    updateHueBar();
                }
            }
        });

        hueView = new ImageView(getActivity());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hueView.setLayoutParams(params2);
        hueView.setScaleType(ImageView.ScaleType.FIT_XY);
        lineColorLayout.addView(hueView);

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hue = xToHue((int)event.getX());
                    setHue(hue);
                    updateHueBar();
                    updateColorPicker();
                    refreshImage();
                }
                return true;
            }
        });

        opacitySlider = addSliderRowPadded(lineColorLayout, R.drawable.ic_opacity_black_24, dpToPx(4), dpToPx(12));

        return tab;
    }

    /**
     * Builds a 361 by 1 strip with one pixel per degree from 0 to 360 at full saturation and
     * value; renderHueBar stretches it to the view's size.
     */
    private Bitmap createHueBitmap()
    {
        Bitmap bitmap = Bitmap.createBitmap(361, 1, Bitmap.Config.ARGB_8888);

        int[] pixels = new int[361];
        float[] hsv = new float[3];
        hsv[1] = 1;
        hsv[2] = 1;

        for (int hue = 0, k = 0; hue <= 360; hue++)
        {
            hsv[0] = hue;
            pixels[k++] = Color.HSVToColor(hsv);
        }

        bitmap.setPixels(pixels, 0, 361, 0, 0, 361, 1);
        return bitmap;
    }

    /**
     * Reuses one target bitmap and recreates it only when the width or the 36 dp height changes.
     * It clears the bitmap, stretches the hue strip into it inside the same margins xToHue uses,
     * and draws a rounded handle at the selected hue. The handle is filled with the pure hue and
     * outlined in the secondary text colour.
     */
    private Bitmap renderHueBar(int width)
    {
        int height = dpToPx(36);

        // Create a hue bitmap; see if it exists and reuse it:
        if (hueStripBitmap == null)
        {
            hueStripBitmap = createHueBitmap();
        }

        int margin = dpToPx(6);
        int controlMargin = getMargin();

        // Now, draw the bitmap into the view with a margin:
        // First create a target bitmap of the current size:
        if (hueBarBitmap != null && (hueBarBitmap.getWidth() != width ||
                hueBarBitmap.getHeight() != height))
        {
            hueBarBitmap.recycle();
            hueBarBitmap = null;
        }
        if (hueBarBitmap == null)
        {
            hueBarBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(hueBarBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect destRect = new Rect(controlMargin, margin, width - controlMargin,
                height - margin);
        canvas.drawBitmap(hueStripBitmap, null, destRect, null);

        int handleWidth = dpToPx(6);
        int handleHeight = dpToPx(3);
        int hueLine = (int)(hue / 360f * (width - controlMargin * 2) + controlMargin);
        Paint paint = new Paint();
        float[] hsv = {hue, 1, 1};
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(hsv));
        RectF rect = new RectF(hueLine - handleWidth, handleHeight,
                hueLine + handleWidth, height - handleHeight);
        canvas.drawRoundRect(rect, handleHeight, handleHeight, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getSecondaryTextColor());
        paint.setStrokeWidth(UiUtils.dipToPixels(getContext(), 2.5f));
        canvas.drawRoundRect(rect, handleHeight, handleHeight, paint);

        return hueBarBitmap;
    }

    /**
     * Draws a saturation (left to right) and brightness (bottom to top) gradient
     * for the selected hue, with a marker at the selected color.
     */
    private Bitmap renderColorPicker(int width, int height)
    {
        // A 101 by 101 gradient gives one pixel per percent step of saturation and value. It is
        // recomputed on every call because the hue may have changed, and stretched to the view
        // afterwards.
        final int dim = 101;
        if (gradientBitmap == null)
        {
            gradientBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        }

        float[] hsv = getColorHsv();
        int margin = dpToPx(8);

        // Get the pixels
        float[] hsvc = new float[3];
        int[] rgb = new int[dim * dim];
        // Rows are filled from y = 100 downwards while k moves forward, so the top row of the
        // bitmap has value 1 and the bottom row value 0, matching pickColor's inverted y.
        for (int y = dim - 1, k = 0; y >= 0; y--)
        {
            for (int x = 0; x <= dim - 1; x++)
            {
                hsvc[0] = hue;
                hsvc[1] = x / (float)(dim - 1);
                hsvc[2] = y / (float)(dim - 1);
                rgb[k++] = Color.HSVToColor(hsvc);
            }
        }

        // Put our pixels into the gradient bitmap
        gradientBitmap.setPixels(rgb, 0, dim, 0, 0, dim, dim);

        // Create a bitmap to fill the imageview size:
        if (colorPickerBitmap != null && (colorPickerBitmap.getWidth() != width ||
                colorPickerBitmap.getHeight() != height))
        {
            colorPickerBitmap.recycle();
            colorPickerBitmap = null;
        }
        if (colorPickerBitmap == null)
        {
            colorPickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(colorPickerBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw gradient bitmap into the canvas with some margin:
        Rect destRect = new Rect(margin, margin, width - margin, height - margin);
        canvas.drawBitmap(gradientBitmap, null, destRect, null);

        // Draw a circle indicating the selected color position:
        float startX = hsv[1];
        float startY = 1 - hsv[2];
        int x = (int)(startX * (width - 2 * margin) + margin);
        int y = (int)(startY * (height - 2 * margin) + margin);
        int radius = dpToPx(6);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getSelectedColor());
        canvas.drawCircle(x, y, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Light, low-saturation colours get a black outline and all others a white one, so the
        // marker stays visible against the gradient.
        paint.setColor(hsv[1] < 0.4 && hsv[2] > 0.6 ? Color.BLACK : Color.WHITE);
        paint.setStrokeWidth(dpToPx(3));
        canvas.drawCircle(x, y, radius, paint);

        return colorPickerBitmap;
    }

    private TabPage createShadowTab()
    {
        LinearLayout column = createTabColumn();
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_text_shadow_black_24dp);

        addShadowButtons(column);
        shadowSizeSlider = addSliderRow(column, R.drawable.ic_resize_arrows_black_24);

        return tab;
    }

    /**
     * Brightness and contrast are applied to the background image, not to the text.
     */
    private TabPage createAdjustTab()
    {
        LinearLayout column = createTabColumn();
        TabPage tab = new TabPage(column);
        tab.setIconId(R.drawable.ic_brightness_low_black_24);

        brightnessSlider = addSliderRow(column, R.drawable.ic_brightness_low_black_24);
        contrastSlider = addSliderRow(column, R.drawable.ic_contrast_black_24);

        return tab;
    }

    // Returns true if the permission is already granted; otherwise requests it and returns false
    private boolean checkStoragePermission(int requestCode)
    {
        // When permission is missing, the caller returns without saving, so the user has to start
        // the save or share again after granting it.
        boolean granted = true;

        PermissionHelper permissionHelper = new PermissionHelper(getActivity());
        if (!permissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            granted = false;
            permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }

        return granted;
    }

    /**
     * The picker is started from the activity, so the result goes to the activity with request
     * code 2000 and not to this fragment. Only JPEG and PNG are offered.
     */
    final void pickImage()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            activity.startActivityForResult(photoPickerIntent, 2000);
        }
    }

    /**
     * A pinch scales the current width by the gesture's factor: width 50 with factor 1.1 requests
     * 55. setTextWidth then clamps the value, and the slider is synced to it.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float factor = detector.getScaleFactor();
            float newWidth = getTextStyle().getWidth() * factor;
            setTextWidth(newWidth);
            updateTextWidthSlider();
            refreshImage();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            isScaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            isScaling = false;
        }
    }

    /**
     * Scrolling moves the text block and a double tap reports the current text back through the
     * listener.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            notifySelected();
            return true;
        }

        /**
         * Scroll distances are in view pixels and go against the finger's motion, so they are
         * scaled to bitmap pixels by the bitmap-to-view width ratio and then subtracted. With a
         * 1080-px bitmap in a 540-px view, a 10-px drag to the right gives distanceX -10, dx -20,
         * and the text moves 20 px right. The box is kept 3% from the left and right edges and
         * from the top. The Math.max(0, ...) keeps the upper bound from going negative when the
         * text is taller than the image.
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (!isScaling && baseBitmap != null) {
                TextOnImageStyle style = getTextStyle();
                float proportion = (float) baseBitmap.getWidth() / imageView.getWidth();
                int dx = (int) (distanceX * proportion);
                int dy = (int) (distanceY * proportion);
                int x = toPixelX(style.getLeft()) - dx;
                x = Math.max(x, toPixelX(3f));
                float left = xToPercent(x);
                left = Math.min(left, 100 - style.getWidth() - 3f);
                style.setLeft(left);

                int y = toPixelY(style.getTop()) - dy;
                y = Math.min(Math.max(y, toPixelY(3f)), Math.max(0, baseBitmap.getHeight() - textHeight - toPixelY(3f)));
                style.setTop(yToPercent(y));
                refreshImage();
            }

            return true;
        }
    }

    /**
     * The accent colour is the slider progress colour, so tabs, toggles and the font highlight
     * match the sliders.
     */
    private int getAccentColor()
    {
        return getSliderProgressColor();
    }

    // Release the loaded and rendered bitmaps so that they are created again
    final void recycleBitmaps()
    {
        // Clearing all three makes the next renderBackground reload the source from the style's
        // image path and recreate baseBitmap at the new image's size.
        if (sourceBitmap != null)
        {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (adjustedBitmap != null)
        {
            adjustedBitmap.recycle();
            adjustedBitmap = null;
        }
        if (baseBitmap != null)
        {
            baseBitmap.recycle();
            baseBitmap = null;
        }
    }

    /**
     * Loads the source once from assets or storage, depending on the style. If decoding gives no
     * bitmap, or the source is neither of those, it uses a black 1080 by 1080 square. It then
     * redraws the adjusted source into baseBitmap and draws the text on top. The font is
     * auto-fitted only while autoFit is set.
     */
    private Bitmap renderBackground()
    {
        TextOnImageStyle textStyle = getTextStyle();
        if (sourceBitmap == null)
        {
            switch (textStyle.getImageSource())
            {
                case ASSETS:
                    sourceBitmap = UiUtils.loadBitmapFromAssets(getAssetManager(), pickBackgroundPath());
                    break;
                case STORAGE:
                    sourceBitmap = BitmapFactory.decodeFile(pickBackgroundPath());
                    break;
            }
            if (sourceBitmap == null)
            {
                sourceBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sourceBitmap);
                canvas.drawColor(Color.BLACK);
            }
        }

        if (sourceBitmap != null)
        {
            if (baseBitmap == null)
            {
                // Bitmap.getConfig can be null for some decoded formats, so ARGB_8888 is used in
                // that case.
                Bitmap.Config config = sourceBitmap.getConfig();
                if (config == null)
                    config = Bitmap.Config.ARGB_8888;
                baseBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
            }
            Bitmap adjustedSourceBitmap;
            // The adjusted copy is computed only when brightness or contrast is set and the cache
            // is empty, so dragging the text does not recompute it.
            if (getTextStyle().hasImageAdjustments())
            {
                if (adjustedBitmap == null)
                {
                    adjustedBitmap = UiUtils.adjustContrastBrightness(sourceBitmap,
                            textStyle.getContrast(), textStyle.getBrightness());
                }
                adjustedSourceBitmap = adjustedBitmap;
            }
            else
            {
                adjustedSourceBitmap = sourceBitmap;
            }

            // Each render starts by drawing the background into the reused base bitmap, and the
            // text is drawn over it afterwards.
            Canvas canvas = new Canvas(baseBitmap);
            canvas.drawBitmap(adjustedSourceBitmap, 0, 0, null);

            int height = baseBitmap.getHeight();

            if (StringUtils.isNotEmpty(mainText))
            {
                if (autoFit)
                {
                    // Auto-fit the text:
                    textHeight = measureTextHeight();
                    // Text height as a percentage of the image height; a 900-px block on a 1000-px
                    // image gives 90.
                    float currentRatio = textHeight * 100f;
                    currentRatio /= height;

                    final int fitTolerance = 80;
                    // Shrinks the font by 0.5 at a time until the block takes no more than 80% of
                    // the height; at 90% it shrinks until the ratio reaches 80 or less.
                    while (currentRatio > fitTolerance)
                    {
                        // Keep on shrinking until it fits
                        textStyle.setFontSize(textStyle.getFontSize() - 0.5f);
                        textHeight = measureTextHeight();
                        currentRatio = textHeight * 100f;
                        currentRatio /= height;
                    }

                    float currentFontSize = textStyle.getFontSize();
                    // The vertical centring uses the fitted height, before the growth loop below
                    // changes the size temporarily.
                    int textTop = Math.max(0, (height - textHeight) / 2);
                    // Grows the size in steps of 2 until the block reaches 90% of the height. The
                    // size found this way is kept as the slider maximum (maxFontSize). The style then
                    // goes back to the fitted size, so the slider range runs from the minimum up
                    // to about the size that fills the image.
                    while (currentRatio < 90)
                    {
                        textStyle.setFontSize(textStyle.getFontSize() + 2f); // Temporarily set the text size
                        textHeight = measureTextHeight();
                        currentRatio = textHeight * 100f;
                        currentRatio /= height;
                    }
                    maxFontSize = textStyle.getFontSize();
                    textStyle.setFontSize(currentFontSize); // Restore the current size
                    setSliderValue(fontSizeSlider, textStyle.getFontSize(), getMinFontSize(), getMaxFontSize());

                    textStyle.setTop(yToPercent(textTop));
                }

                // Draws with the final style and keeps the real block height for onScroll's bottom
                // bound.
                textHeight = drawText(canvas);
            }
        }

        return baseBitmap;
    }

    // Save the image to the file specified
    private void saveJpeg(String filePath) throws IOException
    {
        File file = new File(filePath);

        FileOutputStream os = new FileOutputStream(file);
        baseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.close();
    }

    private void notifySelected()
    {
        // Passes back the collection, book and both texts being edited.
        listener.onSelectedText(collection, book, mainText, referenceText);
    }

    private ImageCollection getBackgroundImages()
    {
        return getLibrary().getConfig().getImages().getCollection("background");
    }

    /**
     * When the style has no image, it picks a random background from the library and stores it in
     * the style, so later calls keep that same choice. With no background images available, it
     * returns the style's path as it is.
     */
    private String pickBackgroundPath()
    {
        if (!getTextStyle().isImageSet())
        {
            ImageCollection images = getBackgroundImages();
            if (!images.isEmpty())
            {
                Random random = new Random();
                int index = random.nextInt(images.size());
                getTextStyle().setImage(ImageSource.ASSETS, ((ImageFile) images.get(index)).getFilename());
            }
        }

        return getTextStyle().getImagePath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_text_on_image, container, false);
        rootView = view;

        Bundle args = getArguments();
        if (args != null)
        {
            mainText = args.getString("text");
            referenceText = args.getString("ref-text");

            String collectionId = args.getString("bc-id");
            collection = getLibrary().getBookCollection(collectionId);
            if (collection != null)
            {
                String bookId = args.getString("book-id");
                book = collection.getBook(bookId);
            }
        }

        textStyle = new TextOnImageStyle();

        initText();
        initialize();

        imageView = view.findViewById(R.id.imgView);
        imageView.setAdjustViewBounds(true);

        // Each event goes to both detectors: the scale detector first, so isScaling is already set
        // when the gesture detector raises a scroll.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        gestureDetector = new GestureDetectorCompat(imageView.getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleListener());

        setupTabs();
        updateControls();
        autoFit = true;
        refreshImage();

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (TextSelectionFragment.OnSelectedTextListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedTextListener");
        }
    }

    /**
     * The new text is also written into the arguments, so a recreated view shows it. The redraw
     * keeps the current font size, because autoFit was cleared after the first render.
     */
    public void updateText(String primaryText, String secondaryText)
    {
        mainText = primaryText;
        referenceText = secondaryText;
        Bundle args = getArguments();
        if (args != null)
        {
            args.putString("text", mainText);
            args.putString("ref-text", referenceText);
        }

        refreshImage();
    }

    /**
     * Marks the image as coming from storage and recycles the cached bitmaps so the next render
     * decodes the new file.
     */
    public void setImagePath(String fileName)
    {
        getTextStyle().setImage(ImageSource.STORAGE, fileName);
        recycleBitmaps();
        refreshImage();
    }

    /**
     * Names the file from the current time down to the second; Locale.US gives ASCII digits. Two
     * saves within the same second write the same file. If writing fails, a toast is shown and
     * nothing else happens.
     */
    public void saveImage()
    {
        if (checkStoragePermission(204))
        {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            FileUtils.ensureDirectoryExists(getStorageDirectory());
            String filePath = PathUtils.combine(getStorageDirectory(), sdf.format(cal.getTime()) + ".jpg");
            try
            {
                saveJpeg(filePath);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.image_not_saved, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes to the fixed name image.jpg, which each share overwrites, and then hands that path to
     * ImageSharer. If writing fails, the sharer is not called.
     */
    public void shareImage()
    {
        if (checkStoragePermission(205))
        {
            FileUtils.ensureDirectoryExists(getStorageDirectory());

            String filePath = PathUtils.combine(getStorageDirectory(), "image.jpg");
            try
            {
                saveJpeg(filePath);

                new ImageSharer(getActivity(), getAppDefinition()).share("Share Image", filePath);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.image_not_shared, Toast.LENGTH_LONG).show();
            }
        }
    }
}
