/*
 * Static helpers built mostly on the default SharedPreferences: typed get and put wrappers,
 * counters that step once per event, and checks that turn those counts into yes or no answers for
 * ads. init must run first, because it sets the storage path and the log switch that other classes
 * read. The picture helpers save, list and delete files in one public pictures subfolder and tell
 * MyApplication, so the gallery stays in step.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import aldato.minny.minnie.stickers.Activity.MyApplication;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model.FrameItem;

/** Preferences (the default SharedPreferences), ad gates and counters, dates, pictures. */
public class AppUtils {

    /** Clicks and rotation ticks between two ads. */
    private static final int AD_INTERVAL = 4;

    public static void init(boolean logging, Context context) {
        Logger.enabled = logging;
        // The trailing separator lets callers append a relative folder such as "sticker/kids/"
        // directly.
        AdConfig.storagePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background; later reads through the same preferences see the
        // new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The purchase check: no app code writes "is_purchased". */
    public static boolean isPurchased(Context context) {
        return getBoolean(context, "is_purchased", false);
    }

    public static boolean isAdsRemoved(Context context) {
        return getBoolean(context, "ads_removed", false);
    }

    /** Ads are on until the update service says otherwise. */
    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, Constants.KEY_ADS_ENABLED, true);
    }

    public static boolean shouldShowAds(Context context) {
        // Ads show only if they are enabled, not purchased and not removed; any one of these turns
        // them off.
        return isAdsEnabled(context) && !isPurchased(context) && !isAdsRemoved(context);
    }

    /**
     * Read, add one, store, return: a stored 3 becomes 4 and 4 is returned; a missing key counts
     * from 0.
     */
    private static int increment(Context context, String key) {
        int count = getInt(context, key, 0) + 1;
        putPrefInt(context, key, count);
        return count;
    }

    public static void incrementNavigationCount(Context context) {
        increment(context, "navigation_count");
    }

    /** A navigation ad once "direct_position" navigations have passed since the last one. */
    public static boolean shouldShowNavigationAd(Context context) {
        // With the default of 5, counts 0 to 4 say no, and 5 or more say yes until
        // resetNavigationCount sets the count back to 0.
        return getInt(context, "navigation_count", 0) >= getInt(context, "direct_position", 5);
    }

    public static void resetNavigationCount(Context context) {
        putPrefInt(context, "navigation_count", 0);
    }

    public static void initClickCount(Context context) {
        // Only seeds a missing key, so an existing count survives restarts.
        if (!prefs(context).contains("click_count")) putPrefInt(context, "click_count", 0);
    }

    public static void incrementClickCount(Context context) {
        increment(context, "click_count");
    }

    public static boolean shouldShowClickAd(Context context) {
        // A count of 0 counts as a hit, so this is true before any click and then at counts 4, 8
        // and 12.
        return getInt(context, "click_count", 0) % AD_INTERVAL == 0;
    }

    public static void incrementRotateCount(Context context) {
        increment(context, "rotate_count");
    }

    public static boolean shouldRotateAd(Context context) {
        // Same cycle as the click check, using the rotation counter.
        return getInt(context, "rotate_count", 0) % AD_INTERVAL == 0;
    }

    /** Counts the uses in "app_open_count"; -1 (stored once the user went to rate) stays. */
    public static void countUsage(Context context) {
        // Without this check, increment would turn -1 into 0 and restart the count.
        if (getInt(context, "app_open_count", 0) != -1) increment(context, "app_open_count");
    }

    /** 1 = Google banner, 2 = Facebook banner. */
    public static int getBannerAdType(Context context) {
        return getInt(context, "banner_ad_type", 1);
    }

    /** Whether the first storage request (both permissions at once) is still to come. */
    public static void setPermissionFlag(Context context, boolean value) {
        putPrefBoolean(context, "firstTimePermission", value);
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 for an unknown version when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names the same on every device; the device's time zone
        // applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Parses with fromPattern, formats with toPattern, and returns the input unchanged if
            // parsing fails.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from start to end, both "yyyy-MM-dd", counted in UTC so no DST shift interferes. */
    public static int getDaysBetween(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Both dates parse to UTC midnight, so the difference is an exact multiple of a day.
            // An end before the start gives a negative count, and a parse failure gives 0.
            return (int) ((format.parse(end).getTime() - format.parse(start).getTime()) / DateUtils.DAY_IN_MILLIS);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    /** The view as drawn on screen, or null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out yet has a width or height of 0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children in their current state onto the bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File pictureFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Minny Mouse Photo Editor");
    }

    public static String getSaveFolderPath(Context context, boolean create) {
        File folder = pictureFolder();
        // The mkdirs result is not checked; the path is returned either way.
        if (create) folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Saves as "png" or JPEG into the picture folder and returns the file's path. */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String name, int quality, String format) throws IOException {
        boolean png = "png".equalsIgnoreCase(format);
        // An existing file with the same name and extension is overwritten. The gallery is told
        // only after the stream is closed, so it sees the finished file.
        File file = new File(getSaveFolderPath(context, true), name + (png ? ".png" : ".jpg"));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        ((MyApplication) context.getApplicationContext()).refreshGalleryWithLog(file);
        return file.getAbsolutePath();
    }

    /** The pictures of the picture folder, newest first. */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
        File[] files = pictureFolder().listFiles();
        if (files == null) return frames;
        // Sorted by modification time, newest first, before filtering, so the result keeps that
        // order.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            // The name is lowercased first, so ".PNG" or ".JPG" also match; folders are skipped.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameItem item = new FrameItem();
                item.filePath = file.getAbsolutePath();
                frames.add(item);
            }
        }
        return frames;
    }

    /** Deletes the file and drops it from the gallery. */
    public static void deleteFile(Context context, File file) {
        // The gallery is refreshed afterwards whether or not the delete succeeded.
        file.delete();
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
    }

    /** A new, empty file for the camera to write a picture into. */
    public static File createImageFile() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // createTempFile adds random characters between the prefix and suffix, so two files made
        // in the same second get different names.
        return File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_", ".jpg", folder);
    }

    public static boolean hasCamera(Context context) {
        // True for any camera: front, back or external.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Typeface getTitleTypeface(Context context) {
        // The context is not used; the system bold face is returned.
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /** A light-themed context for the app's dialogs. */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
    }
}
