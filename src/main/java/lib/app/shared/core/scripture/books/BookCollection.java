package lib.app.shared.core.scripture.books;

import java.util.ArrayList;
import java.util.List;

import lib.app.shared.core.scripture.image.TextOnImageConfig;

/**
 * A collection of books (such as one translation), with text-on-image settings that its books
 * fall back on.
 */
public class BookCollection
{
    private final String id;
    private final TextOnImageConfig textOnImageConfig;
    private final List<Book> books = new ArrayList<>();

    public BookCollection(String id, TextOnImageConfig textOnImageConfig)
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

    /**
     * The live list; books are added to it directly while loading.
     */
    public List<Book> getBooks()
    {
        return books;
    }

    /**
     * Null when no book has the id.
     */
    public Book getBook(String id)
    {
        for (Book book : books)
        {
            // The first book with an equal id wins if ids repeat; a null id argument matches none.
            if (book.getId().equals(id))
            {
                return book;
            }
        }
        return null;
    }
}
