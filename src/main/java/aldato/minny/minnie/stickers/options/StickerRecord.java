package aldato.minny.minnie.stickers.options;

// A sticker record with a name and a visibility flag
public class StickerRecord {

    public String name;

    public boolean visible;

    /**
     * Keeps the arguments unchanged; name is not checked and may be null.
     */
    public StickerRecord(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }
}
