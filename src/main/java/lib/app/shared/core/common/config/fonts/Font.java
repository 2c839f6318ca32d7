package lib.app.shared.core.common.config.fonts;

/**
 * One face of a font family: weight is "normal" or "bold", style "normal" or "italic", and the
 * filename is the face's path in the assets.
 */
public class Font
{
    private final String family;
    private final String weight;
    private final String style;
    private final String filename;

    public Font(String family, String weight, String style, String filename)
    {
        this.family = family;
        this.weight = weight;
        this.style = style;
        this.filename = filename;
    }

    public String getFamily()
    {
        return family;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * Package-private, so callers outside the package find faces through FontList.
     */
    final boolean matches(String family, String weight, String style)
    {
        // An exact, case-sensitive match on all three fields, so "Bold" does not match "bold".
        return this.family.equals(family) && this.weight.equals(weight) && this.style.equals(style);
    }
}
