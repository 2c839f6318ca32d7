/*
 * Creates the text-on-image fragment once on a fresh start and then only relays to it: menu
 * choices, picked images and edited text all go to that one fragment, held in a field. When state
 * is restored, the field is read back from the fragment manager instead of adding a second
 * fragment.
 */
package org.renvaren.app.android.scripture.textimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.app.shared.core.scripture.ScriptureLibrary;
import lib.app.shared.core.scripture.books.Book;
import lib.app.shared.core.scripture.books.BookCollection;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * Shows the text-on-image screen for the text, reference, collection and book that its intent
 * gives under the keys "text", "ref-text", "bc-id" and "book-id". Without them it shows a sample
 * text from the first book of the first collection. Its menu saves, shares or changes the
 * picture, and a double tap on the picture lets the user edit the text.
 */
public class TextOnImageActivity extends FragmentActivity implements TextSelectionFragment.OnSelectedTextListener
{
    /**
     * Set on both the fresh and the restored path of onCreate. Every handler below calls through
     * it.
     */
    private TextOnImageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // On restore the fragment manager re-creates the fragment itself, so it is only looked
            // up here. Returning early keeps the intent from being applied a second time.
            fragment = (TextOnImageFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }

        Intent intent = getIntent();
        ScriptureLibrary library = ((ScriptureApplication)getApplication()).getLibrary();
        // A missing or unknown collection id falls back to the first collection. The library must
        // hold at least one collection, or get(0) throws.
        BookCollection collection = library.getBookCollection(intent.getStringExtra("bc-id"));
        if (collection == null)
        {
            collection = library.getBookCollections().get(0);
        }
        // A book id that the chosen collection does not resolve falls back to that collection's
        // first book.
        Book book = collection.getBook(intent.getStringExtra("book-id"));
        if (book == null)
        {
            book = collection.getBooks().get(0);
        }
        String text = intent.getStringExtra("text");
        String reference = intent.getStringExtra("ref-text");

        // Text and reference fall back independently, so an intent carrying only one of them pairs
        // it with the other's default string.
        fragment = TextOnImageFragment.newInstance(collection, book,
                text != null ? text : getString(R.string.default_text),
                reference != null ? reference : getString(R.string.default_reference));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // String resource ids double as menu item ids, and onOptionsItemSelected compares against
        // them.
        menu.add(Menu.NONE, R.string.save, Menu.NONE, R.string.save);
        menu.add(Menu.NONE, R.string.share, Menu.NONE, R.string.share);
        menu.add(Menu.NONE, R.string.choose_image, Menu.NONE, R.string.choose_image);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.string.save)
        {
            fragment.saveImage();
        }
        else if (item.getItemId() == R.string.share)
        {
            fragment.shareImage();
        }
        else if (item.getItemId() == R.string.choose_image)
        {
            fragment.pickImage();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The picked image (request code 2000) is handed on as a file path; a content URI is copied
     * to a file in the cache first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI leave the current picture
        // unchanged.
        if (requestCode != 2000 || resultCode != RESULT_OK || data == null || data.getData() == null)
        {
            return;
        }
        Uri uri = data.getData();
        // A file URI already names a readable path, so it is passed straight through without
        // copying.
        if ("file".equals(uri.getScheme()))
        {
            fragment.setImagePath(uri.getPath());
            return;
        }
        // Every pick overwrites the same cache file, so only the most recent picked image is kept
        // there.
        File file = new File(getCacheDir(), "picked-image");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If the copy fails, the picture is left as it was instead of pointing at a partly
            // written file.
            return;
        }
        fragment.setImagePath(file.getPath());
    }

    @Override
    public void onSelectedText(BookCollection collection, Book book, String text, final String referenceText)
    {
        // Only the text can be edited. The reference is captured here and handed back unchanged.
        final EditText editText = new EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_text)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK applies the edit; Cancel just dismisses the dialog and the
                        // fragment keeps its text.
                        fragment.updateText(editText.getText().toString(), referenceText);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
