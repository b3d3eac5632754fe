package aldato.minny.minnie.stickers.options;

// Holds a sticker's text and whether it is selected
public class StickerState {

    /**
     * Starts null, since there is no constructor; callers must assign it before reading.
     */
    public String text;

    // Not selected until set
    public boolean selected = false;
}
