package org.renvaren.app.android.scripture.textimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lib.app.shared.core.scripture.ScriptureLibrary;
import lib.app.shared.core.scripture.books.Book;
import lib.app.shared.core.scripture.books.BookCollection;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * Shows the text-on-image screen for the text, reference, collection and book that its intent
 * gives under the keys "text", "ref-text", "bc-id" and "book-id". Without them it shows a sample
 * text from the first book of the first collection.
 */
public class TextOnImageActivity extends FragmentActivity implements TextSelectionFragment.OnSelectedTextListener
{
    private TextOnImageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            fragment = (TextOnImageFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }

        Intent intent = getIntent();
        ScriptureLibrary library = ((ScriptureApplication)getApplication()).getLibrary();
        BookCollection collection = library.getBookCollection(intent.getStringExtra("bc-id"));
        if (collection == null)
        {
            collection = library.getBookCollections().get(0);
        }
        Book book = collection.getBook(intent.getStringExtra("book-id"));
        if (book == null)
        {
            book = collection.getBooks().get(0);
        }
        String text = intent.getStringExtra("text");
        String reference = intent.getStringExtra("ref-text");

        fragment = TextOnImageFragment.newInstance(collection, book,
                text != null ? text : getString(R.string.default_text),
                reference != null ? reference : getString(R.string.default_reference));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onSelectedText(BookCollection collection, Book book, String text, String referenceText)
    {
    }
}
