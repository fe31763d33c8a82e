package app.ads;

/**
 * One app of the list that the app service returns.
 */
public class AppItem {
    public String name;
    public String imageUrl;
    public String link;
    public String description;
}
