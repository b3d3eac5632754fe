/*
 * Application-wide object that sets up shared services at startup and holds one reusable banner ad
 * and one reusable toast for the activities. onCreate initialises AppUtils, stores a user-agent
 * string in preferences, configures the Universal Image Loader and creates the toast. The banner
 * lives in the public adView field together with the adLoaded flag: loadAd creates and requests
 * it, getAdView hands it out after detaching it from any previous parent, pauseAd and resumeAd act
 * only on a loaded ad, and destroyAd tears it down so the next getAdView builds a new one. The two
 * refreshGallery methods ask the media scanner to index a saved file.
 */
package aldato.minny.minnie.stickers.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    public AdView adView;
    /**
     * Created in onCreate and reused by showToast, which only changes its text and duration before
     * showing it again.
     */
    Toast toast;
    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();
    private ArrayList<Object> pendingItems = new ArrayList<Object>();
    private int counter = 0;
    /**
     * Set true only by the listener's onAdLoaded; cleared by loadAd, by a failed load and by
     * destroyAd.
     */
    public boolean adLoaded = false;

    /**
     * The library must be initialised before any ImageLoader display call elsewhere; any exception
     * here is logged and leaves the loader uninitialised.
     */
    public void initImageLoader() {
        try {

            // The true argument prefers external storage for the cache directory and falls back to
            // internal storage when that is unavailable.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Defaults for display calls that pass no options: cache in memory and on disk, honour
            // EXIF orientation, decode at 32-bit colour and scale to exactly the target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            // Three loading threads, only one size of each image kept in memory, memory entries
            // held weakly so the garbage collector can reclaim them, and a disk cache with no size
            // limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The toast work is posted to the activity's UI thread, so this may be called from any thread.
     * Messages longer than 40 characters use LENGTH_LONG: 41 characters gives LONG, exactly 40
     * gives SHORT. A null message fails inside the try and is only logged.
     */
    public void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (toast == null)
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

                    toast.setText(message);
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Builds a new smart banner into adView, resets adLoaded and starts an asynchronous request;
     * the outcome arrives later through the listener, which sets adLoaded.
     */
    public void loadAd(final Context context) {
        try {
            adLoaded = false;

            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);

            // Requests from the three AdConfig test devices receive test ads rather than live
            // ones.
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdConfig.TEST_DEVICE_ID_1);
            builder.addTestDevice(AdConfig.TEST_DEVICE_ID_2);
            AdRequest adRequest = builder.addTestDevice(AdConfig.TEST_DEVICE_ID_3)
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed view is destroyed and a reload_ad_view flag is saved as true in
                    // preferences.
                    try {
                        adLoaded = false;
                        try {

                            if (adView != null) {
                                adView.destroy();
                            }

                            AppUtils.putPrefBoolean(context, "reload_ad_view", Boolean.valueOf(true));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } catch (Exception e2) {
                        Logger.logException(e2);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The scan is asynchronous; onScanCompleted runs later with the scanned path and its content
     * URI, and the URI is null when the scan failed.
     */
    public void refreshGallery(File photoFile) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{photoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            Logger.log(tag, "Gallery Refreshed Successfully");
                            try {
                                if (path != null)
                                    Logger.log(tag, "Gallery Refreshed path:" + path);

                                if (uri != null) {

                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);
                                    getApplicationContext().getContentResolver().delete(uri,
                                            null, null);
                                    getApplicationContext().sendBroadcast(
                                            new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));

                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);

        }

    }

    /**
     * Returns the shared banner ready to be added to a layout. An existing view is first removed
     * from its old parent, because a View that still has a parent cannot be added to another. With
     * no view yet, loadAd creates one, so the returned ad may still be loading.
     */
    public AdView getAdView(Context context) {

        if (adView != null) {
            Logger.log(tag, "getAdView:!null");

            try {

                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);

            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);
        }

        return adView;
    }

    public void refreshGalleryWithLog(File photoFile) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{photoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            Logger.log(tag, "Gallery Refreshed Successfully");
                            try {

                                if (uri != null) {

                                    Logger.log(tag, "Gallery Refreshed uri:" + uri);

                                }
                                if (path != null)
                                    Logger.log(tag, "Gallery Refreshed path:" + path);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);

        }

    }

    /**
     * True whenever adView exists, whether its ad has loaded, is loading or has failed.
     */
    public boolean hasAdView() {
        return (adView != null);
    }

    /**
     * The view is detached from its parent before destroy so no layout keeps holding it.
     * Afterwards hasAdView is false and the next getAdView builds and requests a new banner.
     */
    public void destroyAd(Context context) {

        try {
            Logger.log(tag, "call:addDestory");

            if (adView != null) {

                try {
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);

                } catch (Exception e) {
                    Logger.logException(e);
                }

                adView.destroy();
            }

            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Treats the ad as available when it has already loaded or a request is still in flight: a
     * loaded ad gives true, a view mid-request gives true, and a missing view or a finished failed
     * request gives false.
     */
    public boolean isAdLoading() {

        boolean adloading = false;

        if (adView != null && adLoaded) {

            Logger.log(tag, "isAdloading:true");
            adloading = true;
        } else if (adView != null && adView.isLoading()) {

            Logger.log(tag, "isAdloading:true");
            adloading = true;
        } else {

            Logger.log(tag, "isAdloading:false");
        }

        return adloading;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Both resumeAd and pauseAd skip views that have not loaded, so a pending or failed request is
     * neither resumed nor paused.
     */
    public void resumeAd() {

        if (adView != null && adLoaded)
            adView.resume();
    }

    public void pauseAd() {
        if (adView != null && adLoaded)
            adView.pause();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(true, getApplicationContext());
        try {
            // Builds a suffix such as "(12;1.2)" from versionCode and versionName, prefixes it
            // with the system http.agent property and saves the result under User_Agent; the log
            // line reads it back from preferences.
            String user_agent = "(" + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode
                    + ";" + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName
                    + ")";
            user_agent = System.getProperty("http.agent") + user_agent;
            AppUtils.putPrefString(getApplicationContext(), "User_Agent", user_agent);
            Logger.log("onCreate", "http.agent:" + AppUtils.getPrefString(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e1) {
            Logger.logException(e1);
        }
        // Runs even when the package lookup failed, since that exception is caught above and only
        // logged.
        initImageLoader();
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
