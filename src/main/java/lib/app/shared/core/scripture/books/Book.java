/*
 * Pairs a book id with the book's own text-on-image settings; both are set once in the constructor
 * and only read afterwards.
 */
package lib.app.shared.core.scripture.books;

import lib.app.shared.core.scripture.image.TextOnImageConfig;

public class Book
{
    private final String id;
    private final TextOnImageConfig textOnImageConfig;

    public Book(String id, TextOnImageConfig textOnImageConfig)
    {
        this.id = id;
        this.textOnImageConfig = textOnImageConfig;
    }

    public String getId()
    {
        return id;
    }

    public TextOnImageConfig getTextOnImageConfig()
    {
        return textOnImageConfig;
    }
}
