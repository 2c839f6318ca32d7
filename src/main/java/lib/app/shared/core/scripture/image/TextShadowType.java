/*
 * The text effect choice; TextOnImageStyle starts with SHADOW.
 */
package lib.app.shared.core.scripture.image;

public enum TextShadowType
{
    NONE,
    SHADOW,
    GLOW
}
