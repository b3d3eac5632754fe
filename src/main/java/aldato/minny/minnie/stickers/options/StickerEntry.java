package aldato.minny.minnie.stickers.options;

// A sticker entry with a label and a flag
public class StickerEntry {

    public String label;

    public boolean enabled;

    /**
     * Stores both values as given with no checks, so label may be null.
     */
    public StickerEntry(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
