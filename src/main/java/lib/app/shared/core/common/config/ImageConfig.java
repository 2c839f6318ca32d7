package lib.app.shared.core.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The image collections, by name (for example "background").
 */
public class ImageConfig
{
    private final Map<String, ImageCollection> collections = new HashMap<>();

    /**
     * An unknown name gives an empty collection.
     */
    public ImageCollection getCollection(String name)
    {
        // Looking up an unknown name also stores an empty collection under it, so the map grows
        // with every new name asked for.
        ImageCollection collection = collections.get(name);
        if (collection == null)
        {
            collection = new ImageCollection();
            collections.put(name, collection);
        }
        return collection;
    }
}
