package aldato.minny.minnie.stickers.options;

// A sticker tag with a title and an active flag
public class StickerTag {

    public String title;

    public boolean active;

    /**
     * Copies both arguments directly; fields stay public and can change later.
     */
    public StickerTag(String title, boolean active) {
        this.title = title;
        this.active = active;
    }
}
