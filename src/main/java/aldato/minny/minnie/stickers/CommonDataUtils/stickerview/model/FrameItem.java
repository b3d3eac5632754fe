package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model;

/** A saved picture of the app's picture folder; passed between screens as Gson JSON. */
public class FrameItem {
    /**
     * Gson reads and writes this field under its own name, so renaming it changes the JSON key.
     */
    public String filePath;
}
