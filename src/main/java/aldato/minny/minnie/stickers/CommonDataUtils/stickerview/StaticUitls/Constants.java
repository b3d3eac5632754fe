/*
 * Preference keys and request codes shared across screens. Each code is distinct, so each result
 * or permission reply can be told apart by its code.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

public class Constants {
    public static final String KEY_ADS_ENABLED = "ads_enabled";
    public static final String KEY_SERVICE_UNAVAILABLE = "service_unavailable";

    public static final int STORAGE_PERMISSION_REQUEST_CODE = 100;
    public static final int REQ_CODE_CAMERA = 101;
    public static final int REQ_CODE_GALLERY = 102;
    public static final int REQ_CODE_MY_WORKS = 103;
    public static final int REQ_CODE_IDEAS = 104;
}
