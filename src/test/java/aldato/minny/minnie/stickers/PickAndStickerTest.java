/*
 * Robolectric tests for getting a photo into the editor and putting stickers on it. From home, the
 * pick dialog's gallery or camera choice returns a picture, which opens Edit_photo with its file
 * path in "image_uri". The editor waits until its sticker files are unpacked under
 * AdConfig.storagePath. Stickers chosen from the celebrity dialog or from StickerList open
 * StikerEdit with a "sticker_path". StikerEdit's OK broadcasts ACTION_LIST and then ACTION_DASH,
 * and the editor answers ACTION_DASH by adding a view to its canvas. Results are checked by
 * reading pixels from bitmaps and rendered views.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import aldato.minny.minnie.stickers.Activity.CropActivity;
import aldato.minny.minnie.stickers.Activity.Edit_photo;
import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.Activity.StickerList;
import aldato.minny.minnie.stickers.Activity.StikerEdit;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes Bitmap, Canvas and view drawing produce real pixels, which the colour
 * asserts read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndStickerTest {
    private Application app;

    @Before
    public void setUp() {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted, so the pick buttons go straight to the gallery or
        // camera; the permission test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Dialog pickDialog(SplashActivity home, int button) {
        home.findViewById(button).performClick();
        // The latest dialog is the pick dialog the button just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void galleryPictureOpensEditor() throws Exception {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pickDialog(home, R.id.img_lets_start).findViewById(R.id.ll_select_from_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A 40 by 30 opaque blue picture file.
        File photo = Support.picture("photo.png", 40, 30, 0xff0000ff);
        // For a file Uri the editor gets that file's absolute path unchanged.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_uri"));
        // A content Uri has no file path, so the app must read the registered stream and copy it
        // to a file; the copy's length must equal the original's.
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(photo));
        pickDialog(home, R.id.imgStart).findViewById(R.id.ll_select_from_gallery).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(content));
        File copy = new File(shadowOf(home).getNextStartedActivity().getStringExtra("image_uri"));
        assertEquals(photo.length(), copy.length());
        pickDialog(home, R.id.imgStart).findViewById(R.id.ll_select_from_gallery).performClick();
        Intent again = shadowOf(home).getNextStartedActivityForResult().intent;
        // getNextStartedActivityForResult does not remove the pick Intent from the plain started
        // list, so that list is cleared; the assertNull then sees only what the result handling
        // starts.
        shadowOf(home).clearNextStartedActivities();
        // No stream is registered for this Uri, so reading it fails: the editor must not open and
        // the not-found toast appears.
        shadowOf(home).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPictureOpensEditor() throws Exception {
        // Without this feature the camera choice only shows a toast, as the permission test
        // checks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pickDialog(home, R.id.imgStart).findViewById(R.id.ll_select_from_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 30 by 20 JPEG to the output Uri, as a camera app would, and returns
        // RESULT_OK with no data. The editor must then get a non-empty file.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        File file = new File(edit.getStringExtra("image_uri"));
        assertTrue(file.length() > 0);
    }

    private static List<View> cells(View grid) {
        List<View> cells = new ArrayList<>();
        // Rows sit two levels inside the grid view, and each row holds its cells. The helper
        // relies on that nesting, so it breaks if the grid's layout changes.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) cells.add(line.getChildAt(j));
        }
        return cells;
    }

    private Edit_photo editor() throws Exception {
        File photo = Support.picture("photo.png", 40, 30, 0xff0000ff);
        Edit_photo e = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app, Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        String dir = AdConfig.storagePath;
        // The editor unpacks the sticker archive in the background. Waiting for a known sticker
        // file to exist and the zip to be gone keeps tests from racing that unpacking.
        assertTrue(Support.waitFor(() -> new File(dir, "sticker/men/beard/1.png").exists() && !new File(dir, "sticker.zip").exists(), 10000));
        return e;
    }

    @Test
    public void editorShowsPhotoAndLockTogglesGestures() throws Exception {
        Edit_photo e = editor();
        ImageView main = e.findViewById(R.id.img_main);
        assertTrue(Support.waitFor(() -> main.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals(40, ((BitmapDrawable) main.getDrawable()).getBitmap().getWidth());
        // The expected translation after each drag of 30 px, with lock toggled after each drag.
        // The first drag moves nothing, the second moves 30, and the third, after a second toggle,
        // moves nothing, so 30 stays.
        float[] moved = {0, 30, 30};
        for (float x : moved) {
            touch(main, MotionEvent.ACTION_DOWN, 10, 10);
            touch(main, MotionEvent.ACTION_MOVE, 40, 10);
            touch(main, MotionEvent.ACTION_UP, 40, 10);
            assertEquals(x, main.getTranslationX(), 0.1f);
            e.findViewById(R.id.img_lock).performClick();
        }
    }

    @Test
    public void celebrityStickerOpensStickerEditor() throws Exception {
        Edit_photo e = editor();
        e.findViewById(R.id.img_celebrity).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View grid = d.findViewById(R.id.recyclerViewEmojie);
        List<View> cells = cells(grid);
        // The celebrity dialog holds four cells in rows of two. The second cell opens StikerEdit
        // on its asset path and closes the dialog.
        assertEquals(4, cells.size());
        assertEquals(2, ((ViewGroup) cells.get(0).getParent()).getChildCount());
        cells.get(1).performClick();
        Intent edit = shadowOf(e).getNextStartedActivity();
        assertEquals("/android_asset/emoji1/celebrity_2.png", edit.getStringExtra("sticker_path"));
        assertFalse(d.isShowing());
    }

    @Test
    public void categoryListOpensEditorAndClosesOnList() throws Exception {
        Edit_photo e = editor();
        // Each pair is a category button and the number of stickers its StickerList must show.
        int[][] counts = {{R.id.img_women, 54}, {R.id.img_kids, 3}, {R.id.img_other, 30}};
        for (int[] c : counts) {
            e.findViewById(c[0]).performClick();
            StickerList l = Robolectric.buildActivity(StickerList.class, shadowOf(e).getNextStartedActivity()).setup().get();
            assertEquals(c[1], cells(l.findViewById(R.id.recyclerView)).size());
        }
        e.findViewById(R.id.img_men).performClick();
        Intent list = shadowOf(e).getNextStartedActivity();
        StickerList l = Robolectric.buildActivity(StickerList.class, list).setup().get();
        View grid = l.findViewById(R.id.recyclerView);
        List<View> cells = cells(grid);
        assertEquals(48, cells.size());
        cells.get(0).findViewById(R.id.img).performClick();
        Intent edit = shadowOf(l).getNextStartedActivity();
        // Men's first cell is hair_style/1.png, from the files unpacked into storage and not from
        // assets.
        assertEquals(new File(AdConfig.storagePath, "sticker/men/hair_style/1.png").getAbsolutePath(), edit.getStringExtra("sticker_path"));
        StikerEdit s = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        ImageView img = s.findViewById(R.id.img_stiker);
        assertTrue(Support.waitFor(() -> img.getDrawable() instanceof BitmapDrawable, 5000));
        ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        s.findViewById(R.id.btn_ok).performClick();
        // OK in StikerEdit must both close the list and add one view to the editor's canvas.
        assertTrue(Support.waitFor(() -> l.isFinishing() && canvas.getChildCount() == before + 1, 5000));
    }

    private static int centre(ImageView v) {
        // Reads the drawable's own bitmap at its centre, alpha included, so it sees changes
        // written into the bitmap but not effects applied while drawing.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int shown(View v) {
        // Renders the view itself, so draw-time effects such as a colour filter are counted. The
        // view must already be laid out, since a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void stickerEditorTintsAndSaves() throws Exception {
        Edit_photo e = editor();
        ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        StikerEdit s = Robolectric.buildActivity(StikerEdit.class,
                new Intent().putExtra("sticker_path", "/android_asset/emoji1/celebrity_2.png")).setup().get();
        ImageView img = s.findViewById(R.id.img_stiker);
        assertTrue(Support.waitFor(() -> img.getDrawable() instanceof BitmapDrawable, 5000));
        // The asset's centre colour before any tint.
        assertEquals(0xfff23c73, centre(img));
        // Picking swatch c1 shows its ring, hides the default ring and recolours the bitmap.
        s.findViewById(R.id.c1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.c1_r).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.img_default_r).getVisibility());
        assertEquals(0xffffe0bd, centre(img));
        s.findViewById(R.id.img_color_pk).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup root = (ViewGroup) shadowOf(picker).getView();
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitFor(() -> !picker.isShowing(), 1000);
        assertEquals(0xffff0000, centre(img));
        assertEquals(View.VISIBLE, s.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.c1_r).getVisibility());
        ((SeekBar) s.findViewById(R.id.seekbar_color)).setProgress(128);
        // seekbar_color sets the alpha on a 0 to 255 scale, so 128 gives alpha 128, within 1.
        assertEquals(128, centre(img) >>> 24, 1);
        ((SeekBar) s.findViewById(R.id.seekbar_color)).setProgress(255);
        int red = shown(img);
        ((SeekBar) s.findViewById(R.id.seekbar_adjust_color)).setProgress(166);
        int hued = shown(img);
        assertNotEquals(red, hued);
        s.findViewById(R.id.btn_ok).performClick();
        assertTrue(Support.waitFor(s::isFinishing, 5000));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // OK broadcasts ACTION_LIST and then ACTION_DASH, and only the DASH carries the saved
        // file's path.
        assertEquals("ACTION_LIST", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        Bitmap saved = BitmapFactory.decodeFile(dash.getStringExtra("sticker_path"));
        // The saved file keeps the hue change, and its corner stays fully transparent.
        assertEquals(hued, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0, saved.getPixel(0, 0) >>> 24);
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 1, 5000));
        int w = canvas.getWidth(), h = canvas.getHeight();
        // A sticker is scaled to fit half the canvas's smaller side and never enlarged. For
        // example, a 400 by 600 canvas and a 300 px wide sticker give min(1, 200 / 300), about
        // 0.67.
        float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(saved.getWidth(), saved.getHeight()));
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        e.findViewById(R.id.layout_main_frame).draw(new Canvas(frame));
        assertEquals(hued, frame.getPixel(w / 2, h / 2));
        // 4 px inside the centred sticker's left edge, at mid-height, the blue photo shows
        // through, so the sticker is transparent there.
        assertEquals(0xff0000ff, frame.getPixel((int) ((w - saved.getWidth() * scale) / 2) + 4, h / 2));
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void dashedStickerJoinsCanvasAndDeletes() throws Exception {
        Edit_photo e = editor();
        ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        // Each ACTION_DASH adds one view, so two broadcasts add two stickers: a 60 px green one,
        // then a 20 px red one.
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", Support.picture("a.png", 60, 60, 0xff00ff00).getAbsolutePath()));
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 1, 5000));
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", Support.picture("b.png", 20, 20, 0xffff0000).getAbsolutePath()));
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 2, 5000));
        View a = canvas.getChildAt(before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A DOWN on the top-left corner of the centred 20 px sticker removes it straight away, as
        // it was the newest.
        touch(canvas, MotionEvent.ACTION_DOWN, (a.getWidth() - 20) / 2f, (a.getHeight() - 20) / 2f);
        assertEquals(before + 1, canvas.getChildCount());
        // Same fit rule as in the tint test, giving the top-left corner of the 60 px sticker.
        float s = Math.min(1f, Math.min(a.getWidth(), a.getHeight()) / 2f / 60);
        float x = (a.getWidth() - 60 * s) / 2, y = (a.getHeight() - 60 * s) / 2;
        // On the older sticker the first DOWN and UP on its corner keep it; the next DOWN on the
        // same corner removes it.
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
        assertEquals(a, canvas.getChildAt(before));
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(before, canvas.getChildCount());
    }

    @Test
    public void backAsksToSaveOnlyAfterChange() throws Exception {
        Edit_photo e = editor();
        // An untouched editor finishes on back without asking.
        e.onBackPressed();
        assertTrue(e.isFinishing());
        e = editor();
        // A click on the photo counts as a change, so back then asks. The positive button keeps
        // the editor open and the negative one finishes it.
        e.findViewById(R.id.img_main).performClick();
        e.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitFor(() -> !d.isShowing(), 1000);
        assertFalse(d.isShowing());
        assertFalse(e.isFinishing());
        e.onBackPressed();
        AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        d2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A plain 200 ms wait for the finish to take effect.
        Support.waitFor(() -> false, 200);
        assertTrue(e.isFinishing());
    }

    @Test
    public void nextDrawsFrameAndOpensCrop() throws Exception {
        Edit_photo e = editor();
        ImageView main = e.findViewById(R.id.img_main);
        assertTrue(Support.waitFor(() -> main.getDrawable() instanceof BitmapDrawable, 5000));
        // Adds a red 20 px sticker centred over the blue photo.
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", Support.picture("b.png", 20, 20, 0xffff0000).getAbsolutePath()));
        ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 1, 5000));
        View frame = e.findViewById(R.id.layout_main_frame);
        e.findViewById(R.id.img_next).performClick();
        Intent[] crop = new Intent[1];
        // The crop screen starts after the frame has been saved, so the poll stores the Intent in
        // an array the lambda can write to.
        assertTrue(Support.waitFor(() -> (crop[0] = shadowOf(e).getNextStartedActivity()) != null, 5000));
        assertEquals(CropActivity.class.getName(), crop[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop[0].getStringExtra("image_uri"));
        // The saved file matches the frame's width. Its centre is the red sticker, and 30 px
        // below, past the sticker's 10 px half height, is the blue photo.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(0xffff0000, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0xff0000ff, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2 + 30));
    }

    @Test
    public void pickWithoutPermissionPictureOrCamera() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pickDialog(home, R.id.img_lets_start).findViewById(R.id.ll_select_from_gallery).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The request code tells the permission result to continue with the gallery.
        assertEquals(Constants.REQ_CODE_GALLERY, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A result with no data shows the not-found toast. The only started entry left is the pick
        // Intent itself, so nothing else was opened.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        // With no camera feature, the camera choice only shows a toast and starts nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        pickDialog(home, R.id.img_lets_start).findViewById(R.id.ll_select_from_camera).performClick();
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void editorsWithoutPictureOrSticker() throws Exception {
        // With no "image_uri", the editor finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(Edit_photo.class).setup().get().isFinishing());
        StikerEdit s = Robolectric.buildActivity(StikerEdit.class,
                new Intent().putExtra("sticker_path", "/nowhere/x.png")).setup().get();
        Support.waitFor(() -> false, 500);
        s.findViewById(R.id.c1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.c1_r).getVisibility());
        ((SeekBar) s.findViewById(R.id.seekbar_color)).setProgress(128);
        int sent = shadowOf(app).getBroadcastIntents().size();
        s.findViewById(R.id.btn_ok).performClick();
        Support.waitFor(() -> false, 500);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        assertFalse(s.isFinishing());
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
    }
}
