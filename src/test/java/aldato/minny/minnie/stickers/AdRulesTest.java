/*
 * Robolectric tests of the home screen's ad and housekeeping rules, reading and writing the app's
 * preferences through AppUtils. They check that startActivityWithAd starts its target exactly once
 * with its request code under every ad condition and counts navigations only on the counting
 * route, that interstitials are replaced every fourth click, that banner rotation counts only once
 * a shared banner has loaded, that the daily clean-up works by calendar days, and that a catalog
 * reply without the key the screens read leaves both app lists empty. Preference state carries
 * through each test, so the steps inside one depend on their order.
 */
package aldato.minny.minnie.stickers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import aldato.minny.minnie.stickers.Activity.ExitMoreApp;
import aldato.minny.minnie.stickers.Activity.MyApplication;
import aldato.minny.minnie.stickers.Activity.MyWorksActivity;
import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * The application context used for every preference read and write.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before each test, before any activity is built.
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Checks one navigation: the started intent is the very object passed in, with request code 7,
     * and no second start follows; idling five seconds lets any posted or delayed start run before
     * the checks.
     */
    private void startsOnce(SplashActivity home, String path, int navigations) {
        Intent target = new Intent(home, MyWorksActivity.class);
        home.startActivityWithAd(home, target, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(path, started);
        assertSame(path, target, started.intent);
        assertEquals(path, 7, started.requestCode);
        assertNull(path, shadow.getNextStartedActivityForResult());
        // Cleared so the next call's checks see only its own start.
        shadow.clearNextStartedActivities();
        // The counter is cumulative across calls in one test.
        assertEquals(path, navigations, AppUtils.getInt(app, "navigation_count", 0));
    }

    @Test
    public void startActivityWithAdStartsItsIntentOnceOnEveryPath() {
        // Rechecked after building the home screen, so building it does not mark the app
        // purchased.
        assertFalse(AppUtils.isPurchased(app));
        SplashActivity home = HomeScreenTest.home(app);
        assertFalse(AppUtils.isPurchased(app));
        // With the home screen's defaults the "show_progress" route applies and the navigation
        // counter stays 0.
        startsOnce(home, "show_progress", 0);
        AppUtils.putPrefBoolean(app, "show_progress", false);
        // Each block below turns one condition on, checks a single start with no count, and
        // restores it, so each route is tried alone.
        AppUtils.putPrefBoolean(app, Constants.KEY_ADS_ENABLED, false);
        startsOnce(home, "ads disabled", 0);
        AppUtils.putPrefBoolean(app, Constants.KEY_ADS_ENABLED, true);
        AppUtils.putPrefBoolean(app, "is_purchased", true);
        assertTrue(AppUtils.isPurchased(app));
        startsOnce(home, "purchased", 0);
        AppUtils.putPrefBoolean(app, "is_purchased", false);
        AppUtils.putPrefBoolean(app, "ads_removed", true);
        startsOnce(home, "ads removed", 0);
        AppUtils.putPrefBoolean(app, "ads_removed", false);
        HomeScreenTest.setNetwork(app, false);
        startsOnce(home, "offline", 0);
        HomeScreenTest.setNetwork(app, true);
        // A "direct_position" of 0 still counts nothing; with 3 each navigation adds one.
        AppUtils.putPrefInt(app, "direct_position", 0);
        startsOnce(home, "direct_position 0", 0);
        AppUtils.putPrefInt(app, "direct_position", 3);
        startsOnce(home, "first navigation", 1);
        startsOnce(home, "second navigation", 2);
        // The third reaches the counter's rule: no interstitial has filled, so the screen opens at once.
        startsOnce(home, "ad navigation", 3);
        // A null intent starts nothing, and no route has set the purchase flag by the end.
        home.startActivityWithAd(home, null, 7);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertFalse(AppUtils.isPurchased(app));
    }

    @Test
    public void showInterstitialAdCountsClicksAndShowsEveryFourth() {
        SplashActivity home = HomeScreenTest.home(app);
        for (int click = 1; click <= 8; click++) {
            // The reference before the call; a different object afterwards means a new
            // interstitial was made.
            Object before = home.facebookInterstitialAd;
            home.showInterstitialAd();
            assertEquals(click, AppUtils.getInt(app, "click_count", 0));
            // Counts 1..8: only clicks 4 and 8 replace the ad.
            if (click % 4 == 0) assertNotSame(before, home.facebookInterstitialAd);
            else assertSame(before, home.facebookInterstitialAd);
        }
        Object before = home.facebookInterstitialAd;
        // Neither purchased nor offline calls count or replace anything, so the count stays 8 and
        // the ad object is unchanged.
        AppUtils.putPrefBoolean(app, "is_purchased", true);
        for (int i = 0; i < 4; i++) home.showInterstitialAd();
        AppUtils.putPrefBoolean(app, "is_purchased", false);
        HomeScreenTest.setNetwork(app, false);
        for (int i = 0; i < 4; i++) home.showInterstitialAd();
        assertEquals(8, AppUtils.getInt(app, "click_count", 0));
        assertSame(before, home.facebookInterstitialAd);

        // showInterstitialIfNeeded counts only under "show_progress" or "direct_position" 0.
        HomeScreenTest.setNetwork(app, true);
        // "show_progress" is still at its default here, so this call counts; turning it off stops
        // counting, and "direct_position" 0 counts again.
        home.showInterstitialIfNeeded();
        assertEquals(9, AppUtils.getInt(app, "click_count", 0));
        AppUtils.putPrefBoolean(app, "show_progress", false);
        home.showInterstitialIfNeeded();
        assertEquals(9, AppUtils.getInt(app, "click_count", 0));
        AppUtils.putPrefInt(app, "direct_position", 0);
        home.showInterstitialIfNeeded();
        assertEquals(10, AppUtils.getInt(app, "click_count", 0));
    }

    @Test
    public void rotateAdOnlyWithALoadedBanner() {
        SplashActivity home = HomeScreenTest.home(app);
        home.rotateAd();
        // No banner exists yet, so rotateAd does not count.
        assertEquals(0, AppUtils.getInt(app, "rotate_count", 0));

        MyApplication shared = (MyApplication) app;
        // A fresh banner placed in the application's shared field.
        shared.adView = new AdView(app);
        home.setupAdLayout(R.id.adLayout);
        // After the idle, an unloaded banner keeps the ad layout hidden and rotateAd still does
        // not count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View adLayout = home.findViewById(R.id.adLayout);
        assertEquals(View.GONE, adLayout.getVisibility());
        home.rotateAd();
        assertEquals(0, AppUtils.getInt(app, "rotate_count", 0));

        // The shared banner reports loaded, as the ad service would.
        shared.adLoaded = true;
        // Idling again lets the layout see the flag: it shows, holds the shared banner as its
        // first child, and each rotateAd now adds one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertSame(shared.adView, ((android.view.ViewGroup) adLayout).getChildAt(0));
        for (int i = 1; i <= 4; i++) {
            home.rotateAd();
            assertEquals(i, AppUtils.getInt(app, "rotate_count", 0));
        }
    }

    /**
     * A date the given number of days before today, in the dd-MM-yyyy form stored under
     * "last_user_update".
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return AppUtils.formatDate(day.getTimeInMillis(), "dd-MM-yyyy");
    }

    /**
     * Both dates go through yyyy-MM-dd before getDaysBetween.
     */
    private static int between(String from, String to) {
        return AppUtils.getDaysBetween(AppUtils.convertDateFormat(from, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(to, "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void dailyCleanUpCountsDaysAcrossMonthAndYearEnds() {
        // Spans cross a year end, 30- and 31-day month ends and February, where the same span
        // counts 8 days in a leap year and 7 otherwise.
        assertEquals(8, between("28-12-2023", "05-01-2024"));
        assertEquals(1, between("31-12-2024", "01-01-2025"));
        assertEquals(8, between("27-02-2024", "06-03-2024"));
        assertEquals(7, between("27-02-2023", "06-03-2023"));
        assertEquals(1, between("30-04-2024", "01-05-2024"));
        assertEquals(3, between("30-03-2024", "02-04-2024"));

        SplashActivity home = HomeScreenTest.home(app);
        ImageLoader loader = ImageLoader.getInstance();
        AppUtils.putPrefString(app, "last_user_update", daysAgo(7));
        // A small bitmap under a known key shows whether the image loader's memory cache was
        // cleared.
        loader.getMemoryCache().put("k_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // At seven days nothing changes; at eight the cache is cleared and the date is stamped
        // with today.
        home.checkDailyUpdate();
        assertEquals(daysAgo(7), AppUtils.getPrefString(app, "last_user_update", ""));
        assertNotNull(loader.getMemoryCache().get("k_4x4"));
        AppUtils.putPrefString(app, "last_user_update", daysAgo(8));
        home.checkDailyUpdate();
        assertEquals(daysAgo(0), AppUtils.getPrefString(app, "last_user_update", ""));
        assertNull(loader.getMemoryCache().get("k_4x4"));
    }

    /** A reply the device already holds in Volley's cache, so the request gets it without the network. */
    private static void cachedReply(Context context, String key, String body) {
        // The "volley" folder under the cache directory is where Volley's default request queue
        // keeps its disk cache.
        DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"));
        // Loads the existing index so the put adds to it.
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        // Maximum ttl and softTtl mean the entry never expires or needs a refresh.
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = new HashMap<>();
        cache.put(key, entry);
    }

    @Test
    public void catalogReplyWithoutItsKeyLeavesTheListEmpty() throws Exception {
        // The reply's single entry sits under "Apps".
        String reply = "{\"Apps\": [{\"name\": \"X\", \"logo\": \"\", \"package\": \"com.example.x\", \"image\": \"\"}]}";
        // The same reply is seeded for both catalog requests, one per screen.
        cachedReply(app, "1:https://more-apps.example/moreapps/apps.php", reply);
        cachedReply(app, "0:https://apps-catalog.example/moreapps/list.php", reply);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured because the screens print a line with the parsed array, and the test
        // waits on it to know parsing finished.
        System.setOut(new PrintStream(out, true));
        try {
            SplashActivity home = HomeScreenTest.home(app);
            // Polls for up to 15 seconds.
            assertTrue(Support.waitFor(() -> out.toString().contains("jsonArray -->  null"), 15000));
            assertTrue(HomeScreenTest.titles(home.findViewById(R.id.recyclerView)).isEmpty());
            // Cleared so the exit screen's wait sees only its own line.
            out.reset();
            ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
            assertTrue(Support.waitFor(() -> out.toString().contains("jsonArray -->  null"), 15000));
            // The exit screen never builds an adapter.
            assertNull(exit.adapter);
            assertTrue(HomeScreenTest.titles(exit.findViewById(R.id.recyclerView)).isEmpty());
        } finally {
            // Restores the console even when an assertion fails.
            System.setOut(console);
        }
        // The printed output includes the reply body, so the request did get the cached reply and
        // the empty lists come from parsing.
        assertTrue(out.toString().contains(reply));
    }
}
