package app.core.config.values;

/**
 * Default values of the app's settings.
 */
public class DefaultValues {
    /** the settings key of the app data address */
    public static final String defaultUrlKey = "data_url";
}
