/*
 * Enumerates resource kinds, each with a text key and an optional short alias, and resolves either
 * string back to its constant. A static block fills one shared map from every constant's key and
 * non-empty alias once, at class load; fromKey reads that map and returns UNKNOWN for null or
 * unmatched strings.
 */
package app.resource;

import app.util.TextUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ResourceType {


    /**
     * Fallback that fromKey returns for null or unrecognised strings; its own key "unknown" also
     * maps here.
     */
    UNKNOWN("unknown", ""),

    ABOUT("about", ""),

    ANALYTICS("analytics", ""),
    ANALYTICS_PROVIDER("analytics-provider", ""),
    ANALYTICS_PARAMETER("analytics-parameter", ""),

    ANDROID_SDK("android-sdk", ""),

    APP_DEFINITION("app-definition", ""),

    APP_NAME("app-name", ""),

    APK_FILENAME("apk-filename", ""),

    AUDIO_SOURCE("audio-source", ""),

    BORDER_IMAGE("border-image", ""),
    BORDER_IMAGES("border-images", ""),

    BRANCH("branch", ""),

    CHANGE("change", ""),
    CHANGES("changes", ""),

    COLOR("color", ""),
    COLORS("colors", ""),
    /**
     * Constants with a non-empty alias, such as "cm", can be found by either string.
     */
    COLOR_MAPPING("color-mapping", "cm"),
    COLOR_THEME("color-theme", ""),
    COLOR_SCHEME("color-scheme", ""),

    COMPRESSION("compression", ""),

    CROSSWALK("crosswalk", ""),

    DEEP_LINKING("deep-linking", ""),

    DESCRIPTION("description", ""),

    DEVICE("device", ""),

    DISPLAY_NAME("display-name", ""),

    EXPIRY("expiry", ""),
    EXPIRY_DATE("expiry-date", ""),
    EXPIRY_DAYS("expiry-days", ""),

    FEATURE("feature", "e"),

    FEATURES("features", ""),
    FILENAME("filename", "f"),

    FONT("font", ""),
    FONT_NAME("font-name", ""),

    FOREGROUND("foreground", ""),

    FORM("form", ""),

    GOOGLE_PLAY("google-play", ""),

    GRANDROID("grandroid", ""),

    IMAGE("image", ""),
    IMAGES("images", ""),

    IPA_FILENAME("ipa-filename", ""),
    IPA_VERSION("ipa-version", ""),

    INSTALL_LOCATION("install-location", ""),

    INTERFACE_LANGUAGES("interface-languages", ""),

    KEY("key", ""),

    KEYBOARD("keyboard", ""),

    LIST_ITEM("list-item", ""),

    META("meta", ""),

    PLACEMENT("placement", ""),

    PUBLISHING("publishing", ""),

    SECURITY("security", ""),

    STYLE("style", ""),
    STYLES("styles", ""),
    STYLE_DECL("style-decl", "sd"),

    SYNC_OPTIONS("sync_options", ""),

    THUMBNAIL("thumbnail", ""),

    TITLE("title", ""),
    TRAIT("trait", ""),
    TRANSLATION("translation", "t"),
    TRANSLATION_MAPPING("translation-mapping", "tm"),
    TRANSLATION_MAPPINGS("translation-mappings", ""),

    URI("uri", ""),

    USER_DETAIL("user-detail", ""),

    VERSION("version", ""),
    VIDEO("video", ""),

    WRITING_SYSTEM("writing-system", "");


    private String key;
    /**
     * An empty string means no alias, and such aliases never enter the lookup.
     */
    private String alias;

    // Maps both keys and non-empty aliases to their type
    private static final Map<String, ResourceType> LOOKUP = new HashMap<String, ResourceType>();

    static {
        // Enum constants are initialised before this block runs, so every constant is present; a
        // later put with an equal string would replace the earlier entry.
        for (final ResourceType type : EnumSet.allOf(ResourceType.class)) {
            LOOKUP.put(type.getKey(), type);
            // Without this check every alias-less constant would register the empty string, so
            // fromKey("") would return the last one instead of UNKNOWN.
            if (type.hasAlias()) {
                LOOKUP.put(type.getAlias(), type);
            }
        }
    }

    ResourceType(final String key, final String alias) {
        this.key = key;
        this.alias = alias;
    }

    public static ResourceType fromKey(final String key) {
        // Matching is exact and case-sensitive: "Color" falls through to UNKNOWN, while "cm"
        // yields COLOR_MAPPING.
        ResourceType type = (key != null) ? LOOKUP.get(key) : null;
        return (type != null) ? type : UNKNOWN;
    }

    public String getAlias() {
        return alias;
    }

    public String getKey() {
        return key;
    }

    public boolean hasAlias() {
        // Decides which aliases the static block registers.
        return TextUtils.isNotEmpty(alias);
    }

}
