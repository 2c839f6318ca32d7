/*
 * Checks resource-type key lookup: full keys and the short alias map to their type, while null,
 * empty, unknown, wrongly cased or wrongly separated keys give UNKNOWN.
 */
package app.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceTypeTest {

    @Test
    public void keysAndAliasesGiveTheirType() {
        assertEquals(ResourceType.TRANSLATION_MAPPING, ResourceType.fromKey("translation-mapping"));
        assertEquals(ResourceType.TRANSLATION_MAPPING, ResourceType.fromKey("tm"));
        assertEquals(ResourceType.SYNC_OPTIONS, ResourceType.fromKey("sync_options"));
    }

    @Test
    public void everythingElseIsUnknown() {
        for (final String key : new String[] {null, "", "no-such-kind", "TM", "Title", "sync-options"}) {
            // The key is the failure message, and String.valueOf lets a null key print.
            assertEquals(String.valueOf(key), ResourceType.UNKNOWN, ResourceType.fromKey(key));
        }
    }

}
