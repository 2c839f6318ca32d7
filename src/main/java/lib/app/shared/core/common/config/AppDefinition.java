package lib.app.shared.core.common.config;

/**
 * What the app says of itself.
 */
public class AppDefinition
{
    private final String appName;

    public AppDefinition(String appName)
    {
        this.appName = appName;
    }

    /**
     * Used as the subject line when an image is shared.
     */
    public String getAppName()
    {
        return appName;
    }
}
