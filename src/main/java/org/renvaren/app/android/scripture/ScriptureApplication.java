/*
 * Reads app.json from the assets when the application is created and fills one ScriptureLibrary
 * and an AppDefinition from it: app name, fonts, image collections, book collections with their
 * books, then the colour theme. Any missing key or wrong type stops the start with an
 * IllegalStateException. The library and typeface manager live as long as the application, so
 * every screen reaching them shares the same objects.
 */
package org.renvaren.app.android.scripture;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import lib.app.shared.android.common.TypefaceManager;
import lib.app.shared.core.common.config.AppDefinition;
import lib.app.shared.core.common.config.ImageFile;
import lib.app.shared.core.common.config.fonts.Font;
import lib.app.shared.core.scripture.ScriptureLibrary;
import lib.app.shared.core.scripture.books.Book;
import lib.app.shared.core.scripture.books.BookCollection;
import lib.app.shared.core.scripture.image.TextOnImageConfig;

/**
 * Loads the library and the app definition once, from the assets' app.json, and keeps the
 * typeface manager that caches the fonts it names.
 */
public class ScriptureApplication extends Application
{
    private final ScriptureLibrary library = new ScriptureLibrary();
    private final TypefaceManager typefaceManager = new TypefaceManager();
    /**
     * Stays null until onCreate has loaded app.json.
     */
    private AppDefinition appDefinition;

    public ScriptureLibrary getLibrary() { return library; }
    public TypefaceManager getTypefaceManager() { return typefaceManager; }
    public AppDefinition getAppDefinition() { return appDefinition; }

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            load(new JSONObject(readAsset("app.json")));
        }
        catch (IOException | JSONException e)
        {
            // Parts of the library may already be filled when this is thrown, but the start is
            // stopped rather than run on partial settings.
            throw new IllegalStateException("Cannot read app.json", e);
        }
    }

    private String readAsset(String path) throws IOException
    {
        try (InputStream stream = getAssets().open(path))
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; the bytes are decoded only once all are
            // read, so a UTF-8 character split between two 4096-byte reads stays whole.
            for (int n; (n = stream.read(buffer)) > 0; )
            {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    private void load(JSONObject data) throws JSONException
    {
        appDefinition = new AppDefinition(data.getString("app-name"));

        JSONArray fonts = data.getJSONArray("fonts");
        for (int i = 0; i < fonts.length(); i++)
        {
            JSONObject font = fonts.getJSONObject(i);
            // Faces are added in file order, which decides which face FontList.getFont returns
            // when two match.
            library.getConfig().getFonts().add(new Font(font.getString("family"), font.getString("weight"),
                    font.getString("style"), font.getString("file")));
        }

        JSONObject images = data.getJSONObject("images");
        for (Iterator<String> names = images.keys(); names.hasNext(); )
        {
            String name = names.next();
            JSONArray files = images.getJSONArray(name);
            for (int i = 0; i < files.length(); i++)
            {
                // getCollection creates the named collection on first use; a name with an empty
                // array never creates one, and later lookups get a new empty collection anyway.
                library.getConfig().getImages().getCollection(name).add(new ImageFile(files.getString(i)));
            }
        }

        JSONArray collections = data.getJSONArray("book-collections");
        for (int i = 0; i < collections.length(); i++)
        {
            JSONObject item = collections.getJSONObject(i);
            // Every collection and book must carry "text-on-image-font"; an empty string gives a
            // TextOnImageConfig whose isEmpty is true.
            BookCollection collection = new BookCollection(item.getString("id"),
                    new TextOnImageConfig(item.getString("text-on-image-font")));
            JSONArray books = item.getJSONArray("books");
            for (int j = 0; j < books.length(); j++)
            {
                JSONObject book = books.getJSONObject(j);
                collection.getBooks().add(new Book(book.getString("id"),
                        new TextOnImageConfig(book.getString("text-on-image-font"))));
            }
            library.getBookCollections().add(collection);
        }

        String theme = data.getString("color-theme");
        library.getStyleConfig().setColorTheme(theme);
        // Only the chosen theme's colours are read: with "color-theme": "light" and "colors":
        // {"light": {"primary": "#1565C0"}}, getColor("primary", "light") returns "#1565C0", and
        // other themes are ignored.
        JSONObject colors = data.getJSONObject("colors").getJSONObject(theme);
        for (Iterator<String> names = colors.keys(); names.hasNext(); )
        {
            String name = names.next();
            library.getStyleConfig().getColors().setColor(name, theme, colors.getString(name));
        }
    }
}
