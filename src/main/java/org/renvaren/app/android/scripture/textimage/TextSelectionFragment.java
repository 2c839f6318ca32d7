package org.renvaren.app.android.scripture.textimage;

import lib.app.shared.core.scripture.books.Book;
import lib.app.shared.core.scripture.books.BookCollection;

/**
 * Holds the callback through which a screen hands a selected text to its activity.
 */
public final class TextSelectionFragment
{
    /**
     * Only holds the interface; never instantiated.
     */
    private TextSelectionFragment()
    {
    }

    public interface OnSelectedTextListener
    {
        void onSelectedText(BookCollection collection, Book book, String text, String referenceText);
    }
}
