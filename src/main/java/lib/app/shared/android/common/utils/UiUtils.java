package lib.app.shared.android.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public final class UiUtils
{
    private UiUtils()
    {
    }

    /**
     * Reads "#RRGGBB" or "#AARRGGBB" (or a colour name); the default is given for null or for
     * text that is not a colour.
     */
    public static int parseColor(String color, int defaultColor)
    {
        if (color == null)
        {
            return defaultColor;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read, which maps to
        // the default.
        try
        {
            return Color.parseColor(color);
        }
        catch (IllegalArgumentException e)
        {
            return defaultColor;
        }
    }

    /**
     * Null when the asset is missing or is not an image.
     */
    public static Bitmap loadBitmapFromAssets(AssetManager assets, String path)
    {
        if (path == null)
        {
            return null;
        }
        // The stream is closed when the block ends, whether or not decoding succeeds.
        try (InputStream stream = assets.open(path))
        {
            return BitmapFactory.decodeStream(stream);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Returns a new bitmap. Contrast (-100..100) scales each channel about the middle grey by
     * 1 + contrast / 100; brightness (-100..100) then adds that percentage of full intensity.
     */
    public static Bitmap adjustContrastBrightness(Bitmap source, int contrast, int brightness)
    {
        // Contrast 50 gives a scale of 1.5; contrast -100 gives 0, which flattens every channel to
        // the offset.
        float scale = 1 + contrast / 100f;
        // 127.5 * (1 - scale) keeps middle grey fixed. For example, scale 1.5 and brightness 20
        // give -63.75 + 51 = -12.75, so a channel at 200 becomes 287.25 and is clamped to 255.
        float offset = 127.5f * (1 - scale) + brightness * 255 / 100f;
        // Rows are red, green, blue and alpha; the fifth column adds the offset, and alpha passes
        // through unchanged.
        ColorMatrix matrix = new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 });

        // ARGB_8888 keeps the alpha channel whatever the source's config is.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The result has the source's size, so drawing at 0,0 covers every pixel; the source
        // bitmap is not changed.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Tints a copy of the drawable, so other users of the same resource keep their colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color)
    {
        // mutate separates this drawable's state from others loaded from the same resource; the
        // drawable passed in is the one that gets tinted.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colour, so shapes keep their outline.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * At density 2.0, 36 dip gives 72 pixels; the result is not rounded.
     */
    public static float dipToPixels(Context context, float dip)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
