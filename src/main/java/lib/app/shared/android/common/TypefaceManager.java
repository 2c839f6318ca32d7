package lib.app.shared.android.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import lib.app.shared.core.common.config.fonts.Font;
import lib.app.shared.core.scripture.ScriptureLibrary;

/**
 * Loads the configured font faces from the assets, each file once.
 */
public class TypefaceManager
{
    /**
     * Keyed by asset filename, so entries that name the same file share one Typeface.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Falls back on the family's regular face when the face asked for is not configured, and on
     * the default typeface when the family is not.
     */
    public Typeface getTypeface(Context context, ScriptureLibrary library, String family, String weight,
                                String style)
    {
        Font font = library.getConfig().getFonts().getFont(family, weight, style);
        if (font == null)
        {
            // The regular face is the one with weight "normal" and style "normal".
            font = library.getConfig().getFonts().getFont(family, "normal", "normal");
        }
        if (font == null)
        {
            return Typeface.DEFAULT;
        }

        Typeface typeface = typefaces.get(font.getFilename());
        // Each file is read from the assets at most once for each manager, however many families
        // or faces ask for it.
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), font.getFilename());
            typefaces.put(font.getFilename(), typeface);
        }
        return typeface;
    }
}
