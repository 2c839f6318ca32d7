/*
 * Bundles one Config, one StyleConfig and a list of book collections; the getters hand out the
 * live objects, which ScriptureApplication fills in place while loading app.json.
 */
package lib.app.shared.core.scripture;

import java.util.ArrayList;
import java.util.List;

import lib.app.shared.core.common.config.Config;
import lib.app.shared.core.common.config.styles.StyleConfig;
import lib.app.shared.core.scripture.books.BookCollection;

/**
 * The app's configuration, styles and book collections.
 */
public class ScriptureLibrary
{
    private final Config config = new Config();
    private final StyleConfig styleConfig = new StyleConfig();
    private final List<BookCollection> bookCollections = new ArrayList<>();

    public Config getConfig()
    {
        return config;
    }

    public StyleConfig getStyleConfig()
    {
        return styleConfig;
    }

    public List<BookCollection> getBookCollections()
    {
        return bookCollections;
    }

    /**
     * Null when no collection has the id.
     */
    public BookCollection getBookCollection(String id)
    {
        // Scans in list order, so the first collection with an equal id wins; ids compare with
        // equals, so case matters.
        for (BookCollection collection : bookCollections)
        {
            if (collection.getId().equals(id))
            {
                return collection;
            }
        }
        return null;
    }
}
