package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper;

import android.content.Context;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model.FrameItem;

/** The Uris the image loaders take for a saved picture and for an asset sticker (its folder ends in "/"). */
public class ImageUriHelper {

    public static String getImageUri(Context context, FrameItem item) {
        return "file://" + item.filePath;
    }

    public static String getImageUri(Context context, String assetFolder, String name) {
        return "assets://" + assetFolder + name;
    }
}
