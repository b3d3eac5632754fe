package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model;

/** The update broadcast's JSON, filled by Gson. */
public class UpdateResponse {
    /**
     * Gson fills fields by name. A key missing from the JSON leaves 0, or null for message.
     */
    public int status;
    public int adsStatus;
    public Message message;

    public static class Message {
        public int type;
        public int versionCode;
        public String text;
    }
}
