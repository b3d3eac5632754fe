/*
 * Robolectric tests cover the launcher screen SplashActivity and the exit screen it leads to. They
 * check start-up state, stored preferences, proportional button layout, the more-apps catalog
 * lists, the popup menu, network-gated buttons, storage permission handling and the back flow.
 * server.StubServer is started before each test, and catalog checks wait up to 15 seconds for
 * entries to appear. Package-visible static helpers build the screen from the real launch intent,
 * switch the shadowed network, collect title views and pop started intents, so other tests can
 * reuse them.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import aldato.minny.minnie.stickers.Activity.ExitMoreApp;
import aldato.minny.minnie.stickers.Activity.MyApplication;
import aldato.minny.minnie.stickers.Activity.MyWorksActivity;
import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.progressview.ProgressView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;

    @Before
    public void setUp() {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The home screen as the launcher starts it. */
    static SplashActivity home(Context app) {
        // Resolving the launch intent through the package manager also checks that SplashActivity
        // is the declared launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    static void setNetwork(Context app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When on, this sets connected Wi-Fi network info; when off, a null active network, which
        // the screens read as no connection.
        if (on) shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Collects depth-first, in tree order, every view whose id is R.id.title, so list positions
     * follow the items' on-screen order.
     */
    static List<TextView> titles(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getId() == R.id.title) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The item's picture is the one the loader fetched from its logo URL. */
    private static boolean showsLogo(TextView title, String logo) {
        // The thumbnail is looked up in the title's parent, so the title and thumbnail must share
        // one item layout.
        ImageView thumb = ((View) title.getParent()).findViewById(R.id.thumbnail);
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache());
        // The bitmap is compared by identity with the first memory-cache entry for the URL, so a
        // placeholder or another URL's bitmap does not count.
        return thumb.getDrawable() instanceof BitmapDrawable && !cached.isEmpty()
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap() == cached.get(0);
    }

    /** The latest started activity; the lists are emptied. */
    static ShadowActivity.IntentForResult next(ShadowActivity shadow) {
        ShadowActivity.IntentForResult last = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        return last;
    }

    private static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView v : views) out.add(v.getText().toString());
        return out;
    }

    @Test
    public void launchStoresStateAndLaysOutButtons() {
        // The process starts afresh: the loader singleton outlives a test, the application does not.
        ImageLoader.getInstance().destroy();
        String agent = System.getProperty("http.agent");
        // A fixed http.agent value makes the stored user agent predictable. The finally block
        // restores the previous property, or clears it if there was none, so later tests are
        // unaffected.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        try {
            ((MyApplication) app).onCreate();
        } finally {
            if (agent == null) System.clearProperty("http.agent");
            else System.setProperty("http.agent", agent);
        }
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(StorageUtils.getCacheDirectory(app, true), ImageLoader.getInstance().getDiskCache().getDirectory());
        // The application stores the agent with "(1;1.0)" appended.
        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)(1;1.0)", AppUtils.getPrefString(app, "User_Agent", ""));
        String today = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        SplashActivity home = home(app);
        // The first launch stores today's date, formatted dd-MM-yyyy, under both date keys, and
        // the screen size as width X height with the density.
        assertEquals(today, AppUtils.getPrefString(app, "last_user_ad_update_date", ""));
        assertEquals(today, AppUtils.getPrefString(app, "last_user_update", ""));
        DisplayMetrics m = home.getResources().getDisplayMetrics();
        assertEquals(" (" + m.widthPixels + " X " + m.heightPixels + " Dpi-" + m.densityDpi + ")",
                AppUtils.getPrefString(app, "screen_information", ""));
        int w = home.getWindowManager().getDefaultDisplay().getWidth();
        int h = home.getWindowManager().getDefaultDisplay().getHeight();
        for (int id : new int[]{R.id.imgMenu, R.id.imgStart, R.id.imgWhatsDp, R.id.imgSavedPhoto, R.id.img_more_app, R.id.menu_logo})
            assertTrue(home.findViewById(id).isShown());
        View start = home.findViewById(R.id.img_lets_start), rate = home.findViewById(R.id.img_rate_us);
        // Positions scale with the display width, even the vertical ones, and sizes scale with
        // width or height, using integer percent math. On a 320-pixel-wide display, start sits at
        // x 144 and y 182, since 320 × 57 / 100 = 182.4 truncates to 182, and rate sits at y 342.
        assertEquals(w * 45 / 100, start.getX(), 0);
        assertEquals(w * 57 / 100, start.getY(), 0);
        assertEquals(w * 10 / 100, start.getLayoutParams().width);
        assertEquals(h * 7 / 100, start.getLayoutParams().height);
        assertEquals(w * 107 / 100, rate.getY(), 0);
        assertEquals(w * 12 / 100, rate.getWidth());

        // A second launch keeps the first-launch date; a clean-up older than 7 days empties the caches.
        AppUtils.putPrefString(app, "last_user_ad_update_date", "01-01-2020");
        // Ten days back, 10 × 86,400,000 ms, is past the 7-day limit, so the next launch must
        // clear both caches and store today's date again.
        AppUtils.putPrefString(app, "last_user_update", AppUtils.formatDate(new Date().getTime() - 10 * 86400000L, "dd-MM-yyyy"));
        ImageLoader loader = ImageLoader.getInstance();
        // One memory entry and one disk file act as markers for the clean-up check.
        loader.getMemoryCache().put("k_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File dir = loader.getDiskCache().getDirectory();
        File cached = new File(dir, "cached");
        try {
            dir.mkdirs();
            assertTrue(cached.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The second launch is a fresh activity over the same preferences; its return value is not
        // needed.
        home(app);
        assertEquals("01-01-2020", AppUtils.getPrefString(app, "last_user_ad_update_date", ""));
        assertEquals(today, AppUtils.getPrefString(app, "last_user_update", ""));
        assertNull(loader.getMemoryCache().get("k_4x4"));
        assertFalse(cached.exists());
    }

    @Test
    public void moreAppsStripShowsCatalogAndOpensStorePage() throws Exception {
        SplashActivity home = home(app);
        View list = home.findViewById(R.id.recyclerView);
        // The list fills from the stub server asynchronously; three title views mean all catalog
        // entries were bound.
        assertTrue(Support.waitFor(() -> titles(list).size() == 3, 15000));
        List<TextView> items = titles(list);
        assertEquals(List.of("Photo Frames", "Face Stickers", "Collage Maker"), texts(items));
        // The first and third logos must be the exact cached bitmaps of their icon URLs.
        assertTrue(Support.waitFor(() -> showsLogo(items.get(0), "https://more-apps.example/icons/a1.png")
                && showsLogo(items.get(2), "https://more-apps.example/icons/a3.png"), 15000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());

        ((View) items.get(1).getParent()).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.facestickers", store.getDataString());

        // Offline, a fresh launch shows the connection toast, hides the advertising label and
        // leaves the list empty.
        setNetwork(app, false);
        SplashActivity offline = home(app);
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.tvAdvertising).getVisibility());
        assertTrue(titles(offline.findViewById(R.id.recyclerView)).isEmpty());
    }

    /**
     * Searches depth-first for the first ProgressView under v. For a view that is not a group, the
     * instanceof check in the loop condition ends the loop at once.
     */
    private static View spinner(View v) {
        if (v instanceof ProgressView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = spinner(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens the popup through the menu button, then calls its item listener directly with the
     * chosen item. The listener must return true, marking the item as handled.
     */
    private static void choose(SplashActivity home, int itemId) {
        home.findViewById(R.id.imgMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
    }

    @Test
    public void menuSharesRatesAndShowsMoreApps() {
        SplashActivity home = home(app);
        ShadowActivity shadow = shadowOf(home);
        choose(home, R.id.m_share);
        // Share goes through a chooser wrapping a send intent whose text is the app's store link.
        Intent chooser = next(shadow).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=aldato.minny.minnie.stickers", share.getStringExtra(Intent.EXTRA_TEXT));

        choose(home, R.id.m_more);
        ShadowActivity.IntentForResult more = next(shadow);
        assertEquals(Intent.ACTION_VIEW, more.intent.getAction());
        assertEquals("market", more.intent.getData().getScheme());
        // More apps is started for result code 111 and shows a spinner until a result comes back;
        // a cancelled result hides it.
        assertEquals(111, more.requestCode);
        View spinner = spinner(home.getWindow().getDecorView());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadow.receiveResult(more.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, spinner.getVisibility());

        // With checkActivities on, Robolectric throws for intents that no activity resolves. So
        // Rate without a store app shows the toast and records no start.
        shadowOf(app).checkActivities(true);
        choose(home, R.id.m_rate);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(next(shadow));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a resolver for the market details URI lets the same menu item start exactly
        // that intent, matched with filterEquals.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        choose(home, R.id.m_rate);
        assertTrue(market.filterEquals(next(shadow).intent));
    }

    @Test
    public void xmlHandlersNeedTheNetwork() {
        SplashActivity home = home(app);
        ShadowActivity shadow = shadowOf(home);
        int[] ids = {R.id.img_more_app, R.id.img_rate_us, R.id.menu_logo};
        setNetwork(app, false);
        for (int id : ids) {
            // Clearing toasts each round keeps an earlier message from passing the check for this
            // button.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(next(shadow));
        }
        // Failed offline taps must not set app_open_count to -1; the online Rate tap below does.
        assertTrue(AppUtils.getInt(app, "app_open_count", 0) != -1);

        setNetwork(app, true);
        home.findViewById(R.id.img_more_app).performClick();
        assertEquals("market", next(shadow).intent.getData().getScheme());
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(shadow).intent.getDataString());
        assertEquals(-1, AppUtils.getInt(app, "app_open_count", 0));
        home.findViewById(R.id.menu_logo).performClick();
        Intent chooser = next(shadow).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The logo's chooser shares text ending with the package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
    }

    @Test
    public void storagePermissionAsksThenRunsTheAction() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE, read = Manifest.permission.READ_EXTERNAL_STORAGE;
        SplashActivity home = home(app);
        ShadowActivity shadow = shadowOf(home);
        View myWorks = home.findViewById(R.id.imgSavedPhoto);
        myWorks.performClick();
        // The first tap, with no rationale flagged, asks for write and read together under
        // REQ_CODE_MY_WORKS.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Constants.REQ_CODE_MY_WORKS, asked.requestCode);
        assertEquals(List.of(write, read), List.of(asked.requestedPermissions));

        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With a rationale flagged for one permission only, the next tap asks for that permission
        // alone.
        pm.setShouldShowRequestPermissionRationale(write, true);
        myWorks.performClick();
        assertEquals(List.of(write), List.of(shadow.getLastRequestedPermission().requestedPermissions));
        pm.setShouldShowRequestPermissionRationale(write, false);
        pm.setShouldShowRequestPermissionRationale(read, true);
        myWorks.performClick();
        assertEquals(List.of(read), List.of(shadow.getLastRequestedPermission().requestedPermissions));
        pm.setShouldShowRequestPermissionRationale(read, false);
        // Neither flag is set now, yet unlike the first tap this one opens the app's details
        // settings page. So the choice depends on more than the rationale flags.
        myWorks.performClick();
        Intent settings = next(shadow).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        String[] both = {write, read};
        // Granted result codes alone start nothing while the permissions are still missing. Once
        // the shadow grants them, the same callback starts the action for its request code.
        home.onRequestPermissionsResult(Constants.REQ_CODE_MY_WORKS, both, granted);
        assertNull(next(shadow));
        shadowOf(app).grantPermissions(write, read);
        home.onRequestPermissionsResult(Constants.REQ_CODE_MY_WORKS, both, granted);
        ShadowActivity.IntentForResult works = next(shadow);
        assertEquals(new ComponentName(app, MyWorksActivity.class), works.intent.getComponent());
        assertEquals(Constants.REQ_CODE_MY_WORKS, works.requestCode);
        // The gallery and camera request codes go through the same callback, starting an image
        // content picker and an image capture intent.
        home.onRequestPermissionsResult(Constants.REQ_CODE_GALLERY, both, granted);
        ShadowActivity.IntentForResult gallery = next(shadow);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        home.onRequestPermissionsResult(Constants.REQ_CODE_CAMERA, both, granted);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(shadow).intent.getAction());
    }

    @Test
    public void backOpensExitScreenWithCatalog() throws Exception {
        SplashActivity home = home(app);
        // Online, back finishes the home screen and starts the exit screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(app, ExitMoreApp.class), next.getComponent());

        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, next).setup().get();
        ShadowActivity shadow = shadowOf(exit);
        View grid = exit.findViewById(R.id.recyclerView);
        // The exit grid fills from a different catalog than the home list, with its own three
        // entries.
        assertTrue(Support.waitFor(() -> titles(grid).size() == 3, 15000));
        List<TextView> items = titles(grid);
        assertEquals(List.of("Wild Photo Editor", "Text On Photo", "Photo Blender"), texts(items));
        assertTrue(Support.waitFor(() -> showsLogo(items.get(1), "https://apps-catalog.example/icons/a2.png"), 15000));
        items.get(2).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoblender", next(shadow).intent.getDataString());

        // Back on the exit screen is ignored. No starts the home screen again without finishing,
        // and only Yes finishes.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvNo).performClick();
        assertEquals(new ComponentName(app, SplashActivity.class), next(shadow).intent.getComponent());
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());

        // Offline, back finishes the home screen without starting the exit screen.
        setNetwork(app, false);
        SplashActivity offline = home(app);
        offline.onBackPressed();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertTrue(offline.isFinishing());
    }
}
