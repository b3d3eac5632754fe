package aldato.minny.minnie.stickers.Idea;

/** An app of the more-apps lists: its name, logo, package and banner image. */
public class IdeaItem {
    private final String title;
    private final String logo;
    private final String packageName;
    private final String image;

    /**
     * The order is title, logo, package, image. All are strings, so swapped arguments still
     * compile.
     */
    public IdeaItem(String title, String logo, String packageName, String image) {
        this.title = title;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return logo;
    }

    /** Shown when the entry has no logo. */
    public String getDefaultThumbnail() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
