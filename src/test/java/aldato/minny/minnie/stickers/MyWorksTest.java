/*
 * Robolectric tests for the saved-pictures list and the full-picture viewer, both reached from the
 * home screen. Each test saves small single-colour PNGs through AppUtils.saveBitmapToFile, with
 * file times staggered so their order is known. It then taps a home button, which starts My works
 * for result with code 103, and checks the nine thumbnail slots by reading the colour each
 * ImageView shows. The viewer is built from the Intent My works starts with code 555. Its result
 * is handed back by hand through back(), because separately built activities do not exchange
 * results on their own.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import aldato.minny.minnie.stickers.Activity.ImageViewsActivity;
import aldato.minny.minnie.stickers.Activity.MyWorksActivity;
import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My works (MyWorksActivity) and the picture viewer (ImageViewsActivity), from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksTest {
    /**
     * Both storage permissions move together: setUp grants them, and the permission test denies
     * and grants them as a pair.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    /**
     * Filled by save(); index 0 is the newest picture, so it is the one My works lists first.
     */
    private File[] pics;

    @Before
    public void setUp() throws Exception {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // With storage granted, the home buttons open My works directly; the last test denies it
        // to reach the request path instead.
        shadowOf(app).grantPermissions(STORAGE);
    }

    /** n pictures saved as MagicActivity saves them; pics[i] is the i-th newest, its colour i + 1. */
    private void save(int n) throws Exception {
        pics = new File[n];
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Full alpha plus a small RGB value, so shown() can mask off alpha and get back i + 1;
            // for example pics[2] is stored as 0xFF000003 and reads as 3. Colours start at 1 so
            // that they never equal the 0 that shown() returns for an empty slot.
            b.eraseColor(0xFF000000 | (i + 1));
            pics[i] = new File(AppUtils.saveBitmapToFile(app, b, "Minny Mouse Photo Editor_" + i, 100, "png"));
            // Each picture is one second older than the one before, so newest-first order is
            // pics[0], pics[1] and so on, and thumbnail k is expected to show colour k + 1.
            pics[i].setLastModified(1_000_000_000_000L - i * 1000L);
        }
    }

    /** Back from the viewer: the device hands its result to My works. */
    private static void back(ImageViewsActivity v, MyWorksActivity works) {
        // Deleting the last picture finishes the viewer by itself, so back is pressed only if it
        // is still open.
        if (!v.isFinishing()) v.onBackPressed();
        assertTrue(v.isFinishing());
        // v.getIntent() is the request My works made, so Robolectric matches it to the pending
        // request and calls My works' onActivityResult with the viewer's code and data. The idle
        // then runs whatever reload that result posts.
        shadowOf(works).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int shown(ImageView v) {
        Drawable d = v.getDrawable();
        // Returns the top-left pixel's RGB without alpha, or 0 when the slot has no bitmap; a 0 is
        // what thumbs() expects for blank slots.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) & 0xFFFFFF : 0;
    }

    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        // A hidden label reads as "", so asserting "" checks that the label is not showing, for
        // example the no-pictures message.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The screen a started for result with this code (taken off both of Robolectric's lists). */
    private static Intent started(Activity a, int code) {
        // Robolectric records a start-for-result on both its for-result list and its plain started
        // list. Popping both keeps later getNextStartedActivity checks, such as onlyAsked or
        // assertNull, from finding a stale entry.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        assertEquals(r.intent.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
        return r.intent;
    }

    private MyWorksActivity myWorks(SplashActivity home, int button) throws Exception {
        home.findViewById(button).performClick();
        Intent i = started(home, 103);
        assertEquals(MyWorksActivity.class.getName(), i.getComponent().getClassName());
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, i).setup().get();
        // Lets the thumbnail loading posted during setup run before the caller checks the slots.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return works;
    }

    /** Taps a thumbnail and opens the viewer on the Intent My works started. */
    private ImageViewsActivity viewer(MyWorksActivity works, int thumb, int color) throws Exception {
        click(works, thumb);
        ImageViewsActivity v = Robolectric.buildActivity(ImageViewsActivity.class, started(works, 555)).setup().get();
        showing(v, color);
        return v;
    }

    private static void showing(ImageViewsActivity v, int color) throws Exception {
        ImageView full = v.findViewById(R.id.imgFullPhoto);
        // The full picture may load asynchronously, so it is polled for up to 5 s; the assert
        // after it reports the actual colour if the wait timed out.
        Support.waitFor(() -> shown(full) == color, 5000);
        assertEquals(color, shown(full));
    }

    private static void thumbs(MyWorksActivity works, int... colors) throws Exception {
        // The nine slots of one page, in the order the list fills them.
        int[] ids = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
                R.id.image07, R.id.image08, R.id.image09};
        assertTrue(Support.waitFor(() -> {
            for (int k = 0; k < 9; k++) {
                ImageView t = works.findViewById(ids[k]);
                // A slot inside the expected range must show colours[k] and carry a tag; a slot
                // past it must be blank (0) and untagged. With no colours given, all nine slots
                // must be empty.
                if (shown(t) != (k < colors.length ? colors[k] : 0) || (t.getTag() != null) != (k < colors.length)) return false;
            }
            return true;
        }, 5000));
    }

    @Test
    public void myWorksListsSavedPicturesNineAPage() throws Exception {
        // Eleven pictures make page 1 full with nine and leave two for page 2.
        save(11);
        MyWorksActivity works = myWorks(home(), R.id.img_save_photo);
        assertEquals("1", text(works, R.id.txt_page));
        assertEquals("", text(works, R.id.imgNoMedia));
        thumbs(works, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        click(works, R.id.frm_next);
        assertEquals("2", text(works, R.id.txt_page));
        thumbs(works, 10, 11);
        // Next on the last page keeps the page at 2, and previous on page 1 keeps it at 1.
        click(works, R.id.frm_next);
        assertEquals("2", text(works, R.id.txt_page));
        click(works, R.id.frm_previous);
        assertEquals("1", text(works, R.id.txt_page));
        thumbs(works, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        click(works, R.id.frm_previous);
        assertEquals("1", text(works, R.id.txt_page));
    }

    @Test
    public void pagingBoundsAndNoPictures() throws Exception {
        // Eighteen pictures fill exactly two pages, so the second next must not open an empty
        // third page.
        save(18);
        MyWorksActivity works = myWorks(home(), R.id.imgSavedPhoto);
        click(works, R.id.frm_next);
        click(works, R.id.frm_next);
        assertEquals("2", text(works, R.id.txt_page));
        thumbs(works, 10, 11, 12, 13, 14, 15, 16, 17, 18);
        // With every file deleted, reopening My works finds nothing; next, and a tap on a blank
        // slot, must then start no screen.
        for (File f : pics) assertTrue(f.delete());
        works = myWorks(home(), R.id.imgSavedPhoto);
        assertEquals(app.getString(R.string.no_download), text(works, R.id.imgNoMedia));
        click(works, R.id.frm_next);
        thumbs(works);
        click(works, R.id.image01);
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void tapOpensViewerOnFullZoomablePicture() throws Exception {
        save(11);
        MyWorksActivity works = myWorks(home(), R.id.imgSavedPhoto);
        click(works, R.id.frm_next);
        // Slot 2 of page 2 is the 11th picture, index 10 counted from zero. The extras are
        // strings: "start" is that index and "total" is the count.
        click(works, R.id.image02);
        Intent i = started(works, 555);
        assertEquals("10", i.getStringExtra("start"));
        assertEquals("11", i.getStringExtra("total"));
        assertTrue(i.getStringExtra("FrameCategory").contains(pics[10].getName()));
        ImageViewsActivity v = Robolectric.buildActivity(ImageViewsActivity.class, i).setup().get();
        showing(v, 11);
        ImageView full = v.findViewById(R.id.imgFullPhoto);
        Bitmap b = ((BitmapDrawable) full.getDrawable()).getBitmap();
        // The viewer decodes the picture at its full 40 by 30 size, not as a thumbnail.
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        float before = scale(full);
        long t = SystemClock.uptimeMillis();
        full.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // POINTER_DOWN with index 1 in the pointer-index bits puts the second finger down at (220,
        // 220).
        full.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 220, 220));
        // Each move spreads both fingers by 10 px on each axis. After 8 moves they are at (20, 20)
        // and (300, 300), 280 px apart per axis against 120 at the start, about 2.33 times, which
        // must give more than 1.5 times the scale.
        for (int k = 1; k <= 8; k++) {
            full.dispatchTouchEvent(touch(t + 20 * k, MotionEvent.ACTION_MOVE, 100 - 10 * k, 100 - 10 * k, 220 + 10 * k, 220 + 10 * k));
        }
        assertTrue(scale(full) > before * 1.5f);
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // MSCALE_X of the image matrix is the horizontal zoom the view applies to its bitmap.
        return m[Matrix.MSCALE_X];
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // The xy values come in x,y pairs, one pair per pointer, and pointer ids run from 0 in
        // that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int k = 0; k < n; k++) {
            p[k] = new MotionEvent.PointerProperties();
            p[k].id = k;
            c[k] = new MotionEvent.PointerCoords();
            c[k].x = xy[2 * k];
            c[k].y = xy[2 * k + 1];
        }
        // The same time is given as both down time and event time; meta state, buttons, device,
        // edge flags, source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void viewerNextAndPreviousStopAtEnds() throws Exception {
        save(3);
        MyWorksActivity works = myWorks(home(), R.id.imgSavedPhoto);
        ImageViewsActivity v = viewer(works, R.id.image01, 1);
        // On the first picture previous stays put; next then steps to 2 and 3, stops at 3, and
        // previous goes back to 2.
        click(v, R.id.frm_previous);
        showing(v, 1);
        click(v, R.id.frm_next);
        showing(v, 2);
        click(v, R.id.frm_next);
        showing(v, 3);
        click(v, R.id.frm_next);
        showing(v, 3);
        click(v, R.id.frm_previous);
        showing(v, 2);
    }

    @Test
    public void deleteMovesToNeighbourThenBackAndReloads() throws Exception {
        // Ten pictures leave only the oldest, colour 10, on page 2. frmDownload deletes the
        // picture shown, and with none after it the viewer moves to the one before. Back then
        // reloads My works, which, with nine left, shows page 1 holding all nine.
        save(10);
        MyWorksActivity works = myWorks(home(), R.id.imgSavedPhoto);
        click(works, R.id.frm_next);
        ImageViewsActivity v = viewer(works, R.id.image01, 10);
        click(v, R.id.frmDownload);
        assertFalse(pics[9].exists());
        showing(v, 9);
        back(v, works);
        assertEquals("1", text(works, R.id.txt_page));
        thumbs(works, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    }

    @Test
    public void deletingEveryPictureGoesBackToNoDownload() throws Exception {
        save(3);
        MyWorksActivity works = myWorks(home(), R.id.imgSavedPhoto);
        ImageViewsActivity v = viewer(works, R.id.image01, 1);
        // Deleting picture 1 shows the next one, 2. Deleting 3, the last, shows the previous one,
        // 2. Deleting the only picture left finishes the viewer and leaves the save folder empty.
        click(v, R.id.frmDownload);
        showing(v, 2);
        click(v, R.id.frm_next);
        showing(v, 3);
        click(v, R.id.frmDownload);
        showing(v, 2);
        assertFalse(v.isFinishing());
        click(v, R.id.frmDownload);
        assertTrue(v.isFinishing());
        assertEquals(0, new File(AppUtils.getSaveFolderPath(app, false)).list().length);
        back(v, works);
        assertEquals(app.getString(R.string.no_download), text(works, R.id.imgNoMedia));
        thumbs(works);
    }

    @Test
    @Config(shadows = Support.Scanner.class)
    public void setAsStartsAttachDataChooser() throws Exception {
        save(2);
        // The Support.Scanner shadow records the paths it is given. Set-as must pass the shown
        // file's path to it and then start the chooser that Support.assertSetAsChooser checks.
        ImageViewsActivity v = viewer(myWorks(home(), R.id.imgSavedPhoto), R.id.image02, 2);
        Support.Scanner.reset(false);
        click(v, R.id.frmSetAsWallpaper);
        assertEquals(pics[1].getPath(), Support.Scanner.paths.get(0));
        Support.assertSetAsChooser(v);
    }

    @Test
    public void shareDialogSharesToInstalledAppOrChooser() throws Exception {
        // A package registered under this name makes the share dialog show that app's button.
        // Facebook is not registered, so its button stays hidden.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wa);
        save(2);
        ImageViewsActivity v = viewer(myWorks(home(), R.id.imgSavedPhoto), R.id.image02, 2);
        click(v, R.id.frmShare);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView crop = d.findViewById(R.id.crop_photo);
        // The dialog's preview loads the picture asynchronously, so it is polled until it shows
        // colour 2.
        assertTrue(Support.waitFor(() -> shown(crop) == 2, 5000));
        assertEquals(View.GONE, d.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.share_whatup).getVisibility());
        d.findViewById(R.id.share_whatup).performClick();
        // Tapping an app button closes the dialog and sends the file straight to that package.
        assertFalse(d.isShowing());
        Intent send = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(pics[1].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        click(v, R.id.frmShare);
        // "Other" wraps a SEND with no package in a chooser, so the user picks the target.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertNull(other.getPackage());
        assertEquals(pics[1].getPath(), ((Uri) other.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** The only screen started is the permission request (or, asked before, the app's settings). */
    private static void onlyAsked(Activity a, String action) {
        // The first started screen must have this action, and nothing may follow it.
        assertEquals(action, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() throws Exception {
        save(2);
        // Permissions are denied before home is built, so the first tap must only ask.
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity home = home();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        onlyAsked(home, "android.content.pm.action.REQUEST_PERMISSIONS");
        assertEquals(103, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        // Simulates the user granting the request; home then starts My works with the same code
        // 103.
        home.onRequestPermissionsResult(103, STORAGE, new int[]{0, 0});
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, started(home, 103)).setup().get();
        thumbs(works, 1, 2);
        ImageViewsActivity v = viewer(works, R.id.image01, 1);
        // With storage denied again and the permission flag set, a thumbnail tap in My works still
        // shows the system request (code 100), while each viewer action opens the app's details
        // settings instead.
        shadowOf(app).denyPermissions(STORAGE);
        AppUtils.setPermissionFlag(app, true);
        click(works, R.id.image02);
        onlyAsked(works, "android.content.pm.action.REQUEST_PERMISSIONS");
        assertEquals(100, shadowOf(works).getLastRequestedPermission().requestCode);
        for (int id : new int[]{R.id.frmDownload, R.id.frmShare, R.id.frmSetAsWallpaper}) {
            click(v, id);
            onlyAsked(v, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        // None of the actions ran: the picture is still there and no share dialog was shown.
        assertTrue(pics[0].exists());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
