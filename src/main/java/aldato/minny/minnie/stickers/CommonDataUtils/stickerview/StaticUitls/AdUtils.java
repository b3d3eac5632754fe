/*
 * Static wrappers that forward each banner call to the application object, so all screens reach
 * one shared AdView.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import aldato.minny.minnie.stickers.Activity.MyApplication;

import com.google.android.gms.ads.AdView;

/** The banner shared by all screens, held by MyApplication. */
public class AdUtils {

    /**
     * The application context must be a MyApplication; any other application class makes this cast
     * throw ClassCastException.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static AdView getAdView(Context context) {
        // The caller's context is passed on, as well as being used to find the application.
        return app(context).getAdView(context);
    }

    public static boolean hasAdView(Context context) {
        return app(context).hasAdView();
    }

    public static boolean isAdLoaded(Context context) {
        return app(context).isAdLoaded();
    }

    public static void pauseAdView(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAdView(Context context) {
        app(context).resumeAd();
    }

    public static void destroyAdView(Context context) {
        app(context).destroyAd(context);
    }
}
