/*
 * Builds share and store intents and starts each one with the same request code. The two
 * image-sharing methods share one intent builder, which turns a file path into a content Uri with
 * read permission.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import aldato.minny.minnie.stickers.Activity.MyApplication;

/** Store links and sharing; every screen is started for result 111, which SplashActivity waits for. */
public class AdConfig {

    public static final String TEST_DEVICE_ID_1 = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_ID_2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_ID_3 = "YOUR_TEST_DEVICE_ID_3";
    private static final int REQUEST_CODE = 111;

    /** Folder of the unzipped stickers, ending in a separator; set by AppUtils.init. */
    public static String storagePath;

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Plain text holding the store page address for this app's package.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }

    public static void rateApp(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), REQUEST_CODE);
    }

    public static void showMoreApps(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:aldato")), REQUEST_CODE);
    }

    private static Intent imageIntent(Activity activity, String filePath, String title) {
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // file; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the receiving app read the content Uri without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareImage(Activity activity, String filePath, String title) {
        // The title is used both as the message subject and as the chooser heading.
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, filePath, title), title), REQUEST_CODE);
    }

    public static void shareImageWithApp(Activity activity, String filePath, String title, String packageName) {
        Intent intent = imageIntent(activity, filePath, title);
        // Restricting the intent to one package skips the chooser. If no activity matches, the
        // start throws ActivityNotFoundException.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** A downloaded picture: made known to the gallery, then offered for sharing. */
    public static void handleSavedImage(Activity activity, String filePath, String fileName) {
        ((MyApplication) activity.getApplication()).refreshGalleryWithLog(new File(filePath));
        // The share sheet opens after gallery registration is requested, on the same path, with
        // the file name as title.
        shareImage(activity, filePath, fileName);
    }
}
