/*
 * Runs a base activity that owns one banner container (adLayout) and two interstitial ads, and
 * shows ads only when AppUtils preferences allow them (ads enabled, not purchased, not removed),
 * the network is up and AppUtils counters say an ad is due. setupAdLayout posts
 * showBannerRunnable, which leads to loadAdOrRotate. That either loads a Google or Facebook banner
 * through loadAd or embeds the shared AdUtils view, retrying every 1.5 s until it reports loaded.
 * Both banner loaders share adLoaded and isRetry, so a failure on one network can switch once to
 * the other. Navigation interstitials use the static interstitialAd in startActivityWithAd, click
 * interstitials load interstitialAdCompat on demand behind a progress dialog, and every delayed
 * step runs on the one shared handler.
 */
package aldato.minny.minnie.stickers.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.permission.PermissionHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclasses pass the id of their ad container to setupAdLayout once that view exists in their
 * content, since every banner path does nothing when adLayout is null.
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * Static, so a preload made in one screen can be shown from any other screen built on this
     * class; it is created with the application context.
     */
    private static InterstitialAd interstitialAd;
    protected LinearLayout adLayout;
    public String logTag = "LocalBaseActivity";
    public PermissionHelper permissionHelper = new PermissionHelper();
    public Handler handler = new Handler();
    /**
     * Set by each banner loader from its argument; when true, a load failure switches once to the
     * other network with false, so the fallback never loops.
     */
    private boolean isRetry = false;
    private ProgressDialog progressDialog;
    protected InterstitialAd interstitialAdCompat;
    private AdView googleBannerAd;
    /**
     * Google banner listener: a failure clears adLoaded and destroys the view, and if isRetry was
     * armed it falls back to Facebook. Example: loadAd calls loadGoogleBannerAd(true), the load
     * fails, loadFacebookBannerAd(false) runs, and if that also fails its listener sees isRetry
     * false and stops.
     */
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {

                adLoaded = false;

                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }

                Logger.log("LocalBaseActivity", "isRetry: " + isRetry);

                if (isRetry) {
                    isRetry = false;
                    // Passing false means a Facebook failure will not bounce back to Google.
                    loadFacebookBannerAd(false);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


    };
    private com.facebook.ads.AdView facebookBannerAd;
    /**
     * Facebook counterpart of googleAdListener: success sets adLoaded, an error destroys the view
     * and, if armed, falls back to a Google banner with retry disabled.
     */
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;

                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }

                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAd(false);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };
    /**
     * Created lazily by showLoading and reused on later calls.
     */
    aldato.minny.minnie.stickers.CommonDataUtils.stickerview.progressview.ProgressView progressView;
    /**
     * Posted 1.5 s after setupAdLayout, so the network is checked again when it runs rather than
     * when it was posted.
     */
    protected Runnable showBannerRunnable = new Runnable() {
        public void run() {
            if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                loadAdOrRotate();
            }
        }
    };
    /**
     * Retry step that loadAdOrRotate posts to itself while the shared AdUtils view is not yet
     * loaded; loadAdOrRotate does its own network check.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        public void run() {
            loadAdOrRotate();
        }
    };
    /**
     * Set by the banner listeners and by loadAdOrRotate; rotateAd does nothing until it is true.
     */
    protected boolean adLoaded = false;
    /**
     * Phase flag for rotateRunnable: false means the next run hides the layout, true means it
     * shows it again.
     */
    protected boolean adVisible = true;
    /**
     * Loaded from the "rotate_data" preference; when true, rotateRunnable only makes the layout
     * visible and posts nothing.
     */
    protected boolean rotating = false;
    // Toggles the ad layout visibility; when not rotating it hides the layout for 3 seconds and shows it again
    protected Runnable rotateRunnable = new Runnable() {
        public void run() {
            if (rotating) {
                adVisible = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.GONE) {
                        if (adLayout != null) {
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Trace after rotateAd sets adVisible to false: the first run sets it to true,
                // hides the layout and reposts in 3000 ms. The second run sets it back to false,
                // shows the layout and does not repost, so each rotateAd causes one 3-second gap.
                if (!adVisible) {
                    adVisible = true;
                    if (adLayout != null) {
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            if (adLayout != null) {
                                adLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    adVisible = false;
                    if (adLayout != null) {
                        if (adLayout.getVisibility() == View.GONE) {
                            if (adLayout != null) {
                                adLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Loads a Google banner into adLayout. isGoToFB arms a single fallback to Facebook and also
     * picks the size: fixed BANNER when armed, SMART_BANNER when this call is itself the fallback
     * from a Facebook error.
     */
    private void loadGoogleBannerAd(boolean isGoToFB) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");

        adLoaded = false;
        isRetry = isGoToFB;

        if (adLayout == null) {
            // Looks the container up by R.id.adLayout when setupAdLayout has not set it already.
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                int sdk = Build.VERSION.SDK_INT;
                String model = Build.MODEL.toLowerCase();
                // Software rendering is applied only on API 21 exactly or on models whose name
                // contains "nexus"; any exception here is logged and the load goes on.
                if (sdk == 21 || model.contains("nexus")) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The previous Google view is destroyed before it is replaced, so only one is kept alive.
        if (googleBannerAd != null)
            googleBannerAd.destroy();
        googleBannerAd = new AdView(getSupportActivity());
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        if (isGoToFB)
            googleBannerAd.setAdSize(AdSize.BANNER);
        else
            googleBannerAd.setAdSize(AdSize.SMART_BANNER);

        googleBannerAd.setAdListener(googleAdListener);

        // Unlike the interstitial requests, this request registers no test devices.
        AdRequest adRequest = new AdRequest.Builder().build();
        googleBannerAd.loadAd(adRequest);

        // The view is attached and the layout made visible at once, while the request is still
        // loading, so the layout shows whether or not the ad arrives.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleBannerAd);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all three posted runnables before destroying the banners, so no delayed step runs
     * afterwards against destroyed views; super is called last.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);

            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }

            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {

            // The shared AdUtils view is paused only when it exists and reports loaded.
            if (AdUtils.hasAdView(getSupportActivity())) {
                if (AdUtils.isAdLoaded(getSupportActivity())) {
                    AdUtils.pauseAdView(getSupportActivity());
                }
            }

            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, then the ad views resume, in the reverse order of onPause.
        super.onResume();
        try {

            if (AdUtils.hasAdView(getSupportActivity())) {
                if (AdUtils.isAdLoaded(getSupportActivity())) {
                    AdUtils.resumeAdView(getSupportActivity());
                }
            }

            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * rotateRunnable reads this on every run, so a change takes effect at its next step.
     */
    protected void setRotating(boolean val) {
        this.rotating = val;
    }

    /**
     * Replaces the static interstitialAd with a fresh instance on every call, discarding any ad
     * already loaded. Its listener only logs, and the request registers the three AdConfig test
     * devices.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdListener adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };


        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(AdConfig.TEST_DEVICE_ID_1);
        builder.addTestDevice(AdConfig.TEST_DEVICE_ID_2);
        builder.addTestDevice(AdConfig.TEST_DEVICE_ID_3);
        AdRequest adRequest = builder.build();

        interstitialAd.setAdListener(adListener);
        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Launches the intent when it is non-null, either at once or, if an interstitial is shown,
     * after that ad closes. The ad is shown only when "show_progress" is false, ads are allowed,
     * the network is up, "direct_position" (default 5) is nonzero and AppUtils says a navigation
     * ad is due. An exception is logged and the launch is skipped.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {

            // When "show_progress" is set, navigation never shows an ad; interstitials then go
            // through showInterstitialIfNeeded.
            if (AppUtils.getBoolean(getSupportActivity(), "show_progress", Boolean.valueOf(false))) {
                if (intent != null)
                    activity.startActivityForResult(intent, requestCode);
            } else {

                if (AppUtils.isAdsEnabled(getSupportActivity())) {
                    if (!AppUtils.isPurchased(getSupportActivity())) {
                        if (!AppUtils.isAdsRemoved(getSupportActivity())) {
                            if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                                // A "direct_position" of 0 moves ads to showInterstitialIfNeeded;
                                // the navigation count only goes up when it is nonzero.
                                if (AppUtils.getInt(getSupportActivity(), "direct_position", 5) != 0) {
                                    AppUtils.incrementNavigationCount(getSupportActivity());
                                    if (AppUtils.shouldShowNavigationAd(getSupportActivity())) {
                                        // The count is reset and the ad shown. The listener set
                                        // afterwards preloads the next ad when this one closes and
                                        // only then launches the intent, so the next screen opens
                                        // after the ad is dismissed.
                                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                                            Logger.log(logTag, "interstitialAd Already Loaded");
                                            AppUtils.resetNavigationCount(getSupportActivity());
                                            interstitialAd.show();
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    preloadGoogleInterstitialAd();
                                                    if (intent != null)
                                                        activity.startActivityForResult(intent, requestCode);
                                                }
                                            });
                                        } else {
                                            // An ad is due but none is ready: navigation goes
                                            // ahead and the count is not reset.
                                            if (intent != null)
                                                activity.startActivityForResult(intent, requestCode);
                                        }
                                    } else {
                                        // Not due yet: a preload starts only when no ad exists or
                                        // the existing one is neither loaded nor loading, so a
                                        // ready or in-flight ad is kept.
                                        if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading())
                                            preloadGoogleInterstitialAd();
                                        else if (interstitialAd == null) preloadGoogleInterstitialAd();

                                        if (intent != null)
                                            activity.startActivityForResult(intent, requestCode);
                                    }
                                } else {
                                    if (intent != null)
                                        activity.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                if (intent != null)
                                    activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            if (intent != null)
                                activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        if (intent != null) activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (intent != null) activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Facebook counterpart of loadGoogleBannerAd. isGoToGoogle arms the one-time fallback to
     * Google on error. Both branches and both sides of isTablet currently pass the same size, so
     * the tablet flag does not change the result.
     */
    public void loadFacebookBannerAd(boolean isGoToGoogle) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");

        adLoaded = false;
        isRetry = isGoToGoogle;

        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                int sdk = Build.VERSION.SDK_INT;
                String model = Build.MODEL.toLowerCase();
                if (sdk == 21 || model.contains("nexus")) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Read from a boolean resource, so it can differ between resource qualifiers.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        Logger.log("LocalBaseActivity", "isRetry: " + isGoToGoogle);

        // The previous Facebook view is destroyed before the new one is created.
        if (facebookBannerAd != null)
            facebookBannerAd.destroy();
        if (isGoToGoogle)
            facebookBannerAd = new com.facebook.ads.AdView(getSupportActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        else
            facebookBannerAd = new com.facebook.ads.AdView(getSupportActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        facebookBannerAd.setAdListener(facebookAdListener);
        facebookBannerAd.loadAd();

        // As with the Google banner, the view is attached and the layout shown before the load
        // finishes.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(facebookBannerAd);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the container exists and a banner is loaded. It increments the rotate count
     * and, if AppUtils says a rotation is due, reloads rotating from preferences, sets adVisible
     * to false and restarts rotateRunnable at once. Removing the pending run first keeps two
     * hide/show cycles from overlapping.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adLayout != null && adLoaded) {

                Logger.log(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCount(getSupportActivity());
                if (AppUtils.shouldRotateAd(getSupportActivity())) {

                    setRotating(AppUtils.getBoolean(getSupportActivity(), "rotate_data", Boolean.valueOf(false)));

                    Logger.log(logTag, "canShowRotateAd Now");
                    adVisible = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns this activity; it is the context passed to every AppUtils, AdUtils and NetworkUtils
     * call.
     */
    public FragmentActivity getSupportActivity() {
        return this;
    }

    /**
     * Cancels all three runnables, empties and hides the container, destroys the shared AdUtils
     * view if it is loaded, destroys the Google banner and clears adLoaded.
     */
    public void hideAds() {
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);

            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == View.VISIBLE)
                    adLayout.setVisibility(View.GONE);
            }

            try {
                if (AdUtils.hasAdView(getSupportActivity())) {
                    if (AdUtils.isAdLoaded(getSupportActivity())) {
                        AdUtils.destroyAdView(getSupportActivity());
                    }
                }

                adLoaded = false;

                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * gone set to true makes the container GONE; false makes it INVISIBLE so it keeps its space.
     * Pending runnables are always cancelled, but the container is only cleared when
     * "reload_ad_view" is false.
     */
    public void hideAdLayout(boolean gone) {
        try {
            handler.removeCallbacks(showBannerRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (!AppUtils.getBoolean(getSupportActivity(), "reload_ad_view", Boolean.valueOf(false)) && adLayout != null) {
                adLayout.removeAllViews();
                if (gone) {
                    if (adLayout.getVisibility() == View.VISIBLE)
                        adLayout.setVisibility(View.GONE);
                } else if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Entry point for subclasses. The container is looked up only on the first call, so a later
     * call with another id keeps the first container. Here software rendering covers API 21 and
     * above, a wider range than the two banner loaders use.
     */
    public void setupAdLayout(int id) {

        setRotating(AppUtils.getBoolean(getSupportActivity(), "rotate_data", Boolean.valueOf(false)));

        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(id);

            try {
                int sdk = Build.VERSION.SDK_INT;
                String model = Build.MODEL.toLowerCase();
                if (sdk >= 21 || model.contains("nexus")) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {

            // If any ad condition fails, hideAds runs. Otherwise showBannerRunnable is posted for
            // 1500 ms, and any earlier posting is removed first so repeated calls do not stack.
            if (AppUtils.isAdsEnabled(getSupportActivity())) {
                if (!AppUtils.isPurchased(getSupportActivity()) && !AppUtils.isAdsRemoved(getSupportActivity())) {
                    if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                        handler.removeCallbacks(showBannerRunnable);
                        handler.postDelayed(showBannerRunnable, 1500L);
                    } else hideAds();
                } else hideAds();
            } else hideAds();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected void loadAd() {
        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
            if (adLayout != null) {
                try {
                    // With "reload_ad_view" set, banners come from the Google or Facebook loaders
                    // with fallback armed; otherwise the shared view from AdUtils.getAdView is
                    // embedded.
                    if (AppUtils.getBoolean(getSupportActivity(), "reload_ad_view", Boolean.valueOf(false))) {

                        // A new request is made only when no banner view exists or the current one
                        // has not loaded, so a loaded banner is not reloaded.
                        if ((googleBannerAd == null && facebookBannerAd == null) || !adLoaded) {
                            // 1 = Google banner, 2 = Facebook banner, anything else falls back to Google
                            if (AppUtils.getBannerAdType(getApplicationContext())==1)
                                loadGoogleBannerAd(true);
                            else if (AppUtils.getBannerAdType(getApplicationContext())==2)
                                loadFacebookBannerAd(true);
                            else
                                loadGoogleBannerAd(true);
                        }
                    } else {
                        Logger.log(logTag, "AddUtils.getAdView Call");
                        adLayout.removeAllViews();
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.addView(AdUtils.getAdView(getSupportActivity()));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * With "reload_ad_view" set, this simply calls loadAd. Otherwise, if the shared AdUtils view
     * is loaded, it is embedded, adLoaded is set and rotateRunnable runs in 3000 ms; since
     * adVisible starts true, that first run only makes the layout visible. If the view is not
     * loaded, the container is hidden and the check repeats every 1500 ms until it loads.
     */
    protected void loadAdOrRotate() {
        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
            // Removing the pending retry first keeps only one retry loop active.
            handler.removeCallbacks(loadAdRunnable);
            if (AppUtils.getBoolean(getSupportActivity(), "reload_ad_view", Boolean.valueOf(false))) {
                loadAd();
            } else if (AdUtils.isAdLoaded(getSupportActivity())) {
                loadAd();
                adLoaded = true;
                handler.removeCallbacks(rotateRunnable);
                handler.postDelayed(rotateRunnable, 3000L);
            } else {
                adLoaded = false;
                if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
                    adLayout.setVisibility(View.GONE);
                // The returned view is not used here; it is embedded later by loadAd once AdUtils
                // reports it loaded.
                AdUtils.getAdView(getSupportActivity());
                handler.postDelayed(loadAdRunnable, 1500L);
            }

        }
    }

    /**
     * Shows the dialog only when "show_progress" is true. The dialog is created once and reused,
     * and it cannot be cancelled when "rotate_data" is set. On hide, the dialog is dismissed and
     * dropped only if it is showing; otherwise it is kept for reuse.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                try {
                    if (AppUtils.getBoolean(getSupportActivity(), "show_progress", Boolean.valueOf(false))) {

                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(AppUtils.getDialogContext(getSupportActivity()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);

                            if (AppUtils.getBoolean(getSupportActivity(), "rotate_data", Boolean.valueOf(false)))
                                progressDialog.setCancelable(false);
                            else progressDialog.setCancelable(true);
                        }
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The theme color comes from "APP_COLOR_THEME" (default "#424242"). A string that
     * Color.parseColor rejects throws, which is logged, and the view is not run.
     */
    public void showLoading(boolean isShow) {
        try {
            if (isShow) {
                if (progressView == null) {
                    progressView = new aldato.minny.minnie.stickers.CommonDataUtils.stickerview.progressview.ProgressView(getSupportActivity());
                }

                String color = AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242");

                int colorInt = android.graphics.Color.parseColor(color);
                progressView.setColor(colorInt);
                progressView.run();

            } else {
                if (progressView != null) {
                    progressView.stop();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Runs in the two cases where startActivityWithAd shows no ad: "show_progress" is set, or
     * "direct_position" is 0 and ads are allowed. showInterstitialAd then checks the ad conditions
     * again.
     */
    public void showInterstitialIfNeeded() {
        if (AppUtils.getBoolean(getSupportActivity(), "show_progress", Boolean.valueOf(false))) {
            showInterstitialAd();
        } else if (AppUtils.isAdsEnabled(getSupportActivity()) && !AppUtils.isPurchased(getSupportActivity())
                && !AppUtils.isAdsRemoved(getSupportActivity()) && NetworkUtils.isNetworkAvailable(getSupportActivity())
                && AppUtils.getInt(getSupportActivity(), "direct_position", 5) == 0) {
            showInterstitialAd();
        }
    }

    /**
     * Uses the same conditions as the navigation path in startActivityWithAd, so the static
     * interstitial is only preloaded when that path can show it. Each call starts a new load.
     */
    public void preloadInterstitialIfNeeded() {

        if (!AppUtils.getBoolean(getSupportActivity(), "show_progress", Boolean.valueOf(false))) {
            if (AppUtils.isAdsEnabled(getSupportActivity())) {
                if (!AppUtils.isPurchased(getSupportActivity())) {
                    if (!AppUtils.isAdsRemoved(getSupportActivity())) {
                        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                            if (AppUtils.getInt(getSupportActivity(), "direct_position", 5) != 0) {
                                preloadGoogleInterstitialAd();

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The click count is initialised and then incremented on every allowed call, and a click
     * interstitial is shown only when AppUtils.shouldShowClickAd agrees.
     */
    public void showInterstitialAd() {
        try {
            if (AppUtils.isAdsEnabled(getSupportActivity())) {
                if (!AppUtils.isPurchased(getSupportActivity())) {
                    if (!AppUtils.isAdsRemoved(getSupportActivity())) {
                        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                            AppUtils.initClickCount(getSupportActivity());
                            AppUtils.incrementClickCount(getSupportActivity());

                            if (AppUtils.shouldShowClickAd(getSupportActivity())) {
                                showInterstitialSafe();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Keeps any failure in loading or showing an interstitial from leaving this method; it is only
     * logged.
     */
    protected void showInterstitialSafe() {
        try {
            loadInterstitial();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A loaded interstitialAdCompat is shown at once. Otherwise the progress dialog is shown and a
     * new instance is loaded with this activity as context. Every listener outcome dismisses the
     * dialog, and a successful load shows the ad immediately, so the user waits once and then sees
     * it.
     */
    protected void loadInterstitial() {
        if (interstitialAdCompat != null && interstitialAdCompat.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            interstitialAdCompat.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            showProgress(true);
            interstitialAdCompat = new InterstitialAd(this);
            interstitialAdCompat.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdConfig.TEST_DEVICE_ID_1);
            builder.addTestDevice(AdConfig.TEST_DEVICE_ID_2);
            builder.addTestDevice(AdConfig.TEST_DEVICE_ID_3);
            AdRequest adRequest = builder.build();
            interstitialAdCompat.loadAd(adRequest);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        showProgress(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        showProgress(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgress(false);
                        if (interstitialAdCompat.isLoaded()) {
                            interstitialAdCompat.show();
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            };
            interstitialAdCompat.setAdListener(adListener);
        }
    }

    /**
     * Below API 23 this returns true, because permissions are granted at install time. From API 23
     * both write and read access must be granted, and write is checked first.
     */
    public boolean hasStoragePermissions() {
        boolean isPermissionOn = true;

        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            if (android.support.v4.content.ContextCompat.checkSelfPermission(getSupportActivity(), PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                isPermissionOn = false;
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getSupportActivity(), PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                isPermissionOn = false;
            }
        }
        return isPermissionOn;
    }

    /**
     * If Android asks for a rationale for write, only write is requested; otherwise, if it asks
     * for read, only read is requested. shouldShowRequestPermissionRationale is false both before
     * the first request and after a permanent denial, so the "firstTimePermission" preference
     * separates the two cases. The first time, both are requested; after that, the app's settings
     * are opened through permissionHelper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {

        boolean isFirstTime = AppUtils.getBoolean(getSupportActivity(), "firstTimePermission", Boolean.valueOf(true));
        if (ActivityCompat.shouldShowRequestPermissionRationale(getSupportActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getSupportActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getSupportActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getSupportActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            if (isFirstTime) {
                AppUtils.putPrefBoolean(getSupportActivity(), "firstTimePermission", Boolean.valueOf(false));
                ActivityCompat.requestPermissions(getSupportActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, requestCode);
            } else {
                permissionHelper.showPermissionSettings(getSupportActivity());
            }
        }
    }
}
