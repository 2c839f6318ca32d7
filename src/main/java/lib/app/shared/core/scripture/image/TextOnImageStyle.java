/*
 * Holds mutable text-on-image settings that start at the defaults set on the fields; most are
 * plain getter and setter pairs, while the colour, image source and image path change only through
 * setColor and setImage.
 */
package lib.app.shared.core.scripture.image;

/**
 * How the text is laid on the image. Font size, left, top and width are percentages of the image
 * (font size of its height); the colour is a "#RRGGBB" string and the opacity a percentage.
 */
public class TextOnImageStyle
{
    private String fontFamily;
    /**
     * With the default 10, text on an image 1080 pixels tall is 108 pixels high.
     */
    private float fontSize = 10;
    /**
     * Width 80 starting at left 10 ends at 90, leaving a 10 percent margin on each side.
     */
    private float width = 80;
    private float left = 10;
    private float top = 10;
    private TextAlignment alignment = TextAlignment.CENTER;
    private TextShadowType shadowType = TextShadowType.SHADOW;
    private float shadowSize = 0.05f;
    private int lineSpacing = 0;
    private float letterSpacing = 0;
    private int opacity = 100;
    /**
     * Brightness and contrast both at 0 leave the image unchanged: in
     * UiUtils.adjustContrastBrightness they give a scale of 1 and an offset of 0.
     */
    private int brightness = 0;
    private int contrast = 0;
    private boolean bold = false;
    private boolean italic = false;
    private String color = "#FFFFFF";
    private ImageSource imageSource = ImageSource.ASSETS;
    /**
     * Null until setImage is called with a path, which is what isImageSet tests.
     */
    private String imagePath;

    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }
    public float getFontSize() { return fontSize; }
    public void setFontSize(float fontSize) { this.fontSize = fontSize; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getLeft() { return left; }
    public void setLeft(float left) { this.left = left; }
    public float getTop() { return top; }
    public void setTop(float top) { this.top = top; }
    public TextAlignment getAlignment() { return alignment; }
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public TextShadowType getShadowType() { return shadowType; }
    public void setShadowType(TextShadowType shadowType) { this.shadowType = shadowType; }
    public float getShadowSize() { return shadowSize; }
    public void setShadowSize(float shadowSize) { this.shadowSize = shadowSize; }
    public int getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(int lineSpacing) { this.lineSpacing = lineSpacing; }
    public float getLetterSpacing() { return letterSpacing; }
    public void setLetterSpacing(float letterSpacing) { this.letterSpacing = letterSpacing; }
    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public int getBrightness() { return brightness; }
    public void setBrightness(int brightness) { this.brightness = brightness; }
    public int getContrast() { return contrast; }
    public void setContrast(int contrast) { this.contrast = contrast; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public String getColor() { return color; }
    public ImageSource getImageSource() { return imageSource; }
    public String getImagePath() { return imagePath; }

    /**
     * Keeps the red, green and blue of the colour; its alpha comes from the opacity.
     */
    public void setColor(int color)
    {
        // The mask drops the alpha byte and %06X pads to six hex digits: 0x801565C0 becomes
        // "#1565C0", and 0xFF0000FF becomes "#0000FF".
        this.color = String.format("#%06X", color & 0xFFFFFF);
    }

    public boolean hasImageAdjustments()
    {
        // True when either value is nonzero; with both at 0, adjustContrastBrightness would only
        // copy the image unchanged.
        return brightness != 0 || contrast != 0;
    }

    /**
     * The only way to change source or path, so the two are always set as a pair.
     */
    public void setImage(ImageSource imageSource, String imagePath)
    {
        this.imageSource = imageSource;
        this.imagePath = imagePath;
    }

    public boolean isImageSet()
    {
        return imagePath != null;
    }
}
