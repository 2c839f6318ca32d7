/*
 * How the text lines are aligned; TextOnImageStyle starts with CENTER.
 */
package lib.app.shared.core.scripture.image;

public enum TextAlignment
{
    LEFT,
    CENTER,
    RIGHT
}
