/*
 * Robolectric tests with native graphics cover the ideas flow: the topics dialog opened from the
 * home screen, the ideaGrid page of six pictures per topic, and the IdeaWall full-picture screen.
 * The IdeaWall tests cover its download, delete, set-as-wallpaper and share actions. Pictures come
 * from the stub server, whose files under stubs/server/www also give the expected data: the pixel
 * at (8, 8) of a decoded picture identifies it on screen. Storage permissions are granted and
 * Support.Scanner, installed as a shadow, is reset before each test. Tests that drop the network
 * expect an alert dialog in place of loading.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.Idea.IdeaWall;
import aldato.minny.minnie.stickers.Idea.ideaGrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Support.Scanner.class)
public class IdeasTest {
    /**
     * Write comes before read, the order the screen requests them in, as assertArrayEquals checks
     * below.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * These parallel arrays are indexed by grid slot 0..5 and give each slot's picture view, its
     * spinner and the frame that takes the tap.
     */
    private static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] SPINNERS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};
    private static final int[] FRAMES = {R.id.frmImage01, R.id.frmImage02, R.id.frmImage03, R.id.frmImage04, R.id.frmImage05, R.id.frmImage06};
    private Application app;

    @Before
    public void setUp() {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        Support.Scanner.reset(true);
    }

    private static void idle() {
        // Runs the main looper's queued tasks; dialogs and posted callbacks only become visible to
        // the test after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int served(String topic, int n) {
        // Stub files are named "1 (n).jpg" with 1-based picture numbers, and the pixel at (8, 8)
        // acts as a fingerprint of picture n.
        return BitmapFactory.decodeFile("stubs/server/www/wallpapers.example/idea/" + topic + "/1 (" + n + ").jpg").getPixel(8, 8);
    }

    private static int shown(ImageView view) {
        // Returns 0 when no bitmap is set. A decoded JPEG pixel is opaque and never 0, so an empty
        // slot never matches a served picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(8, 8) : 0;
    }

    private static boolean gone(Activity a, int... ids) {
        for (int id : ids) if (a.findViewById(id).getVisibility() != View.GONE) return false;
        return true;
    }

    /** The grid shows pictures first..first+5 of the topic, all spinners hidden. */
    private static void assertPage(ideaGrid grid, String topic, int first) throws Exception {
        // Retries for up to 15 seconds: slot i must show picture first + i, so first 7 means slots
        // 0..5 show 7..12, and all six spinners must be gone.
        assertTrue(Support.waitFor(() -> {
            for (int i = 0; i < 6; i++)
                if (shown(grid.findViewById(IMAGES[i])) != served(topic, first + i)) return false;
            return gone(grid, SPINNERS);
        }, 15000));
    }

    private ideaGrid grid(String topic) {
        // The topic name goes in the "url_path" extra.
        return Robolectric.buildActivity(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", topic)).setup().get();
    }

    /** Taps a grid picture and returns the IdeaWall intent it started. */
    private static Intent tap(ideaGrid grid, int slot) {
        grid.findViewById(FRAMES[slot]).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        // Callers read the started intent's "imgposition" extra to learn which picture number the
        // tapped slot held.
        assertEquals(IdeaWall.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private IdeaWall wall(String topic, int n) {
        Intent i = new Intent(app, IdeaWall.class).putExtra("imgposition", n)
                .putExtra("imgurl_name", "http://wallpapers.example/idea/" + topic + "/1%20(");
        return Robolectric.buildActivity(IdeaWall.class, i).setup().get();
    }

    private static void assertWallShows(IdeaWall wall, String topic, int n) throws Exception {
        assertTrue(Support.waitFor(() -> shown(wall.findViewById(R.id.imgFullPhoto)) == served(topic, n)
                && gone(wall, R.id.progress), 15000));
    }

    private static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Minny Mouse Photo Editor").listFiles();
        // listFiles returns null when the folder does not exist, which counts as nothing saved.
        return files == null ? new File[0] : files;
    }

    private static void assertConnectionAlert(Runnable action) {
        // Keeping the dialog from before the action lets the check tell a new alert from a stale
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, alert);
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_not_available),
                shadowOf(alert).getMessage().toString());
        // Dismissed so the next action starts with no alert open.
        alert.dismiss();
    }

    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clicks an ideas button: the interstitial reports no fill, then the topics dialog opens. */
    private static Dialog ideasDialog(SplashActivity home, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(button).performClick();
        // Right after the click the latest dialog is unchanged; the dialog appears only once the
        // main looper has run.
        assertSame(before, ShadowDialog.getLatestDialog());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void ideasButtonOpensTopicsAndEachTopicItsGrid() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] rows = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] topics = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < 4; i++) {
            // Even rows use the ideas button and odd rows the WhatsDp button, so both buttons are
            // shown to reach the dialog. Row i opens topic i with request code 104.
            Dialog dialog = ideasDialog(home, i % 2 == 0 ? R.id.img_ideas : R.id.imgWhatsDp);
            dialog.findViewById(rows[i]).performClick();
            assertFalse(dialog.isShowing());
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(ideaGrid.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(104, next.requestCode);
            ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, next.intent).setup().get();
            assertPage(grid, topics[i], 1);
        }
    }

    @Test
    public void storagePermissionIsAskedBeforeTheTopics() {
        // With storage denied, the ideas click asks for both permissions under code 104 and shows
        // no dialog.
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.img_ideas).performClick();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(104, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Denied result codes (-1) leave the dialog closed; after granting, codes 0 open it
        // straight from the callback.
        home.onRequestPermissionsResult(104, STORAGE, new int[]{-1, -1});
        assertSame(before, ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(104, STORAGE, new int[]{0, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        // Taken back while the dialog was open: the second ask goes to the settings screen.
        shadowOf(app).denyPermissions(STORAGE);
        // Cleared so that the only start seen afterwards comes from the topic tap.
        shadowOf(home).clearNextStartedActivities();
        dialog.findViewById(R.id.ll_hug).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void gridPagesForwardAndBack() throws Exception {
        ideaGrid grid = grid("love");
        assertPage(grid, "love", 1);
        grid.findViewById(R.id.frm_next).performClick();
        // Six pictures per page: next moves from 1..6 to 7..12, and previous moves back.
        assertPage(grid, "love", 7);
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "love", 1);
    }

    @Test
    public void gridWrapsAtBothEnds() throws Exception {
        String[] topics = {"love", "English", "hug", "Hindi"};
        // These are the picture counts per topic; each is a multiple of 6, so the last page is
        // full.
        int[] sizes = {90, 144, 144, 60};
        for (int t = 0; t < 4; t++) {
            ideaGrid grid = grid(topics[t]);
            assertPage(grid, topics[t], 1);
            grid.findViewById(R.id.frm_next).performClick();
            assertPage(grid, topics[t], 7);
            // On to the last page of the topic: none of it is served, so 7..12 stay on screen.
            for (int last = 12; last < sizes[t]; last += 6) grid.findViewById(R.id.frm_next).performClick();
            assertTrue(Support.waitFor(() -> gone(grid, SPINNERS), 15000));
            // Slot 5 of the last page holds the topic's final picture.
            assertEquals(sizes[t], tap(grid, 5).getIntExtra("imgposition", 0));
            // Next from the last page: the first page, loaded again.
            grid.findViewById(R.id.frm_next).performClick();
            assertPage(grid, topics[t], 1);
            assertEquals(1, tap(grid, 0).getIntExtra("imgposition", 0));
            // Back from the first page: the last page, loaded again; each spinner still hides.
            grid.findViewById(R.id.frm_previous).performClick();
            // A spinner shows right after going back, so the page is loaded again rather than
            // kept.
            assertFalse(gone(grid, R.id.progressBar01));
            assertTrue(Support.waitFor(() -> gone(grid, SPINNERS), 15000));
            // Back from the first page lands on the last one; for love, slots 0 and 5 hold 85 and
            // 90.
            assertEquals(sizes[t] - 5, tap(grid, 0).getIntExtra("imgposition", 0));
            assertEquals(sizes[t], tap(grid, 5).getIntExtra("imgposition", 0));
        }
    }

    @Test
    public void gridWithoutNetworkShowsTheAlert() throws Exception {
        noNetwork();
        // A one-element array lets the lambda pass out the activity it creates inside the alert
        // check.
        ideaGrid[] g = new ideaGrid[1];
        assertConnectionAlert(() -> g[0] = grid("love"));
        // waitFor returns false when its condition never holds, so no picture appears within 2
        // seconds.
        assertFalse(Support.waitFor(() -> shown(g[0].findViewById(R.id.image01)) != 0, 2000));
    }

    @Test
    public void tappedPictureOpensTheWallWhichSteps() throws Exception {
        ideaGrid grid = grid("hug");
        assertPage(grid, "hug", 1);
        // Slot 2 of the first page holds picture 3. The wall then steps one picture at a time: 3
        // to 4, then back twice to 2.
        Intent next = tap(grid, 2);
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, next).setup().get();
        assertWallShows(wall, "hug", 3);
        wall.findViewById(R.id.img_next).performClick();
        assertWallShows(wall, "hug", 4);
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_previous).performClick();
        assertWallShows(wall, "hug", 2);
    }

    @Test
    public void downloadSavesAndDeleteRemoves() throws Exception {
        IdeaWall wall = wall("love", 7);
        assertWallShows(wall, "love", 7);
        // Timestamps taken before and after the download bound the one in the file name. The
        // fixed-width yyyyMMddHHmmss format makes string order match time order.
        String start = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        wall.findViewById(R.id.frmDownload).performClick();
        assertTrue(Support.waitFor(() -> gone(wall, R.id.frmDownload), 15000));
        String end = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File[] files = saved();
        assertEquals(1, files.length);
        String name = files[0].getName();
        // The name is the folder name, an underscore, a 14-digit timestamp and the picture number
        // padded to two digits. That prefix is 25 characters, so characters 25..38 hold the stamp.
        assertTrue(name, name.matches("Minny Mouse Photo Editor_\\d{14}_07\\.jpg"));
        String stamp = name.substring(25, 39);
        assertTrue(stamp.compareTo(start) >= 0 && stamp.compareTo(end) <= 0);
        // The saved bytes must equal the stub file exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/wallpapers.example/idea/love/1 (7).jpg").toPath()),
                Files.readAllBytes(files[0].toPath()));
        assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // After a save the download frame hides and delete shows; delete removes the file and
        // swaps them back.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(files[0].exists());
        assertEquals(app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertTrue(gone(wall, R.id.frmdelete));
        // Saved again, then on to the next picture: it is offered for download, the saved file stays.
        wall.findViewById(R.id.frmDownload).performClick();
        assertTrue(Support.waitFor(() -> gone(wall, R.id.frmDownload), 15000));
        wall.findViewById(R.id.img_next).performClick();
        assertWallShows(wall, "love", 8);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertTrue(gone(wall, R.id.frmdelete));
        // Moving on resets the buttons for the new picture but keeps the file saved earlier.
        assertEquals(1, saved().length);
    }

    @Test
    public void setAsWallpaperOffersTheSavedFile() throws Exception {
        IdeaWall wall = wall("English", 5);
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        // Set as wallpaper saves the picture and passes its path to the shadowed scanner; the file
        // name ends with the padded number 05.
        assertTrue(Support.waitFor(() -> !Support.Scanner.paths.isEmpty(), 15000));
        File file = new File(Support.Scanner.paths.get(0));
        assertTrue(file.getName(), file.isFile() && file.getName().endsWith("_05.jpg"));
        assertNull(shadowOf(wall).getNextStartedActivity());
        // No activity starts until the test runs the first held Runnable itself and drains the
        // main looper; Support.assertSetAsChooser checks the screen only after that.
        Support.Scanner.held.get(0).run();
        idle();
        Support.assertSetAsChooser(wall);
    }

    @Test
    public void setAsWallpaperOfAMissingPictureOffersNothing() throws Exception {
        // Picture 13 of English is not served, so the picture spinner hides without a bitmap.
        IdeaWall wall = wall("English", 13);
        assertTrue(Support.waitFor(() -> gone(wall, R.id.progress), 15000));
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        assertTrue(Support.waitFor(() -> gone(wall, R.id.progress00), 15000));
        // The save fails: a toast appears and download is still offered, while nothing is saved,
        // passed to the scanner or started.
        assertEquals(app.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertTrue(gone(wall, R.id.frmdelete));
        assertEquals(0, saved().length);
        assertTrue(Support.Scanner.paths.isEmpty());
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void actionBarDownloadHandsTheFileOn() throws Exception {
        IdeaWall wall = wall("Hindi", 9);
        // The action-bar icon saves the picture and passes the same path to the scanner. It then
        // starts a chooser for result around a send intent whose stream URI points at that file.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        assertTrue(Support.waitFor(() -> gone(wall, R.id.frmDownload), 15000));
        File file = saved()[0];
        assertTrue(file.getName().endsWith("_09.jpg"));
        assertEquals(file.getAbsolutePath(), Support.Scanner.paths.get(0));
        ShadowActivity.IntentForResult share = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void wallWithoutNetworkShowsTheAlertForEachAction() {
        noNetwork();
        IdeaWall[] w = new IdeaWall[1];
        assertConnectionAlert(() -> w[0] = wall("love", 2));
        // Offline, the wall skips loading: its spinner is gone and no picture is set.
        assertTrue(gone(w[0], R.id.progress));
        assertNull(w[0].<ImageView>findViewById(R.id.imgFullPhoto).getDrawable());
        for (int id : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand})
            assertConnectionAlert(() -> w[0].findViewById(id).performClick());
        assertEquals(0, saved().length);
    }
}
