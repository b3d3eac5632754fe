package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import aldato.minny.minnie.stickers.Activity.Edit_photo;
import aldato.minny.minnie.stickers.Activity.SplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PickAndStickerTest {
    private Application app;

    @Before
    public void setUp() {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File png(File file, int w, int h, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Dialog pickDialog(SplashActivity home, int button) {
        home.findViewById(button).performClick();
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
        File photo = png(new File(app.getExternalFilesDir(null), "photo.png"), 40, 30, 0xff0000ff);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image_uri"));
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(content, new java.io.FileInputStream(photo));
        pickDialog(home, R.id.imgStart).findViewById(R.id.ll_select_from_gallery).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(content));
        File copy = new File(shadowOf(home).getNextStartedActivity().getStringExtra("image_uri"));
        assertEquals(photo.length(), copy.length());
    }

    @Test
    public void cameraPictureOpensEditor() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pickDialog(home, R.id.imgStart).findViewById(R.id.ll_select_from_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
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

    private static java.util.List<View> cells(View grid) {
        java.util.List<View> cells = new java.util.ArrayList<>();
        android.view.ViewGroup list = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) grid).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.ViewGroup line = (android.view.ViewGroup) list.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) cells.add(line.getChildAt(j));
        }
        return cells;
    }

    private Edit_photo editor() throws Exception {
        File photo = png(new File(app.getExternalFilesDir(null), "photo.png"), 40, 30, 0xff0000ff);
        Edit_photo e = Robolectric.buildActivity(Edit_photo.class,
                new Intent(app, Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        String dir = aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig.storagePath;
        assertTrue(Support.waitFor(() -> new File(dir, "sticker/men/beard/1.png").exists() && !new File(dir, "sticker.zip").exists(), 10000));
        return e;
    }

    @Test
    public void editorShowsPhotoAndLockTogglesGestures() throws Exception {
        Edit_photo e = editor();
        android.widget.ImageView main = e.findViewById(R.id.img_main);
        assertTrue(Support.waitFor(() -> main.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) main.getDrawable()).getBitmap().getWidth());
        assertNull(shadowOf(main).getOnTouchListener());
        e.findViewById(R.id.img_lock).performClick();
        assertNotNull(shadowOf(main).getOnTouchListener());
        e.findViewById(R.id.img_lock).performClick();
        assertNull(shadowOf(main).getOnTouchListener());
    }

    @Test
    public void celebrityStickerOpensStickerEditor() throws Exception {
        Edit_photo e = editor();
        e.findViewById(R.id.img_celebrity).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView grid = d.findViewById(R.id.recyclerViewEmojie);
        java.util.List<View> cells = cells(grid);
        assertEquals(4, cells.size());
        assertEquals(2, ((android.view.ViewGroup) cells.get(0).getParent()).getChildCount());
        cells.get(1).performClick();
        Intent edit = shadowOf(e).getNextStartedActivity();
        assertEquals("/android_asset/emoji1/celebrity_2.png", edit.getStringExtra("sticker_path"));
        assertFalse(d.isShowing());
    }

    @Test
    public void categoryListOpensEditorAndClosesOnList() throws Exception {
        Edit_photo e = editor();
        int[][] counts = {{R.id.img_women, 54}, {R.id.img_kids, 3}, {R.id.img_other, 30}};
        for (int[] c : counts) {
            e.findViewById(c[0]).performClick();
            aldato.minny.minnie.stickers.Activity.StickerList l = Robolectric.buildActivity(aldato.minny.minnie.stickers.Activity.StickerList.class, shadowOf(e).getNextStartedActivity()).setup().get();
            assertEquals(c[1], cells(l.findViewById(R.id.recyclerView)).size());
        }
        e.findViewById(R.id.img_men).performClick();
        Intent list = shadowOf(e).getNextStartedActivity();
        aldato.minny.minnie.stickers.Activity.StickerList l = Robolectric.buildActivity(aldato.minny.minnie.stickers.Activity.StickerList.class, list).setup().get();
        android.support.v7.widget.RecyclerView grid = l.findViewById(R.id.recyclerView);
        java.util.List<View> cells = cells(grid);
        assertEquals(48, cells.size());
        cells.get(0).findViewById(R.id.img).performClick();
        Intent edit = shadowOf(l).getNextStartedActivity();
        assertEquals(new File(aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig.storagePath, "sticker/men/hair_style/1.png").getAbsolutePath(), edit.getStringExtra("sticker_path"));
        app.sendBroadcast(new Intent("ACTION_LIST").putExtra("FINISHLIST", "FINISH"));
        Support.waitFor(() -> l.isFinishing(), 1000);
        assertTrue(l.isFinishing());
    }

    private static int centre(android.widget.ImageView v) {
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int shown(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void stickerEditorTintsAndSaves() throws Exception {
        File sticker = png(new File(app.getExternalFilesDir(null), "s.png"), 48, 48, 0xff00ff00);
        aldato.minny.minnie.stickers.Activity.StikerEdit s = Robolectric.buildActivity(aldato.minny.minnie.stickers.Activity.StikerEdit.class,
                new Intent().putExtra("sticker_path", sticker.getAbsolutePath())).setup().get();
        android.widget.ImageView img = s.findViewById(R.id.img_stiker);
        assertTrue(Support.waitFor(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
        System.out.println("SIZE " + img.getWidth() + "x" + img.getHeight());
        assertEquals(0xff00ff00, centre(img));
        s.findViewById(R.id.c1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.c1_r).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.img_default_r).getVisibility());
        assertEquals(0xffffe0bd, centre(img));
        s.findViewById(R.id.img_color_pk).performClick();
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PICKER " + picker);
        android.view.ViewGroup root = (android.view.ViewGroup) shadowOf(picker).getView();
        ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitFor(() -> !picker.isShowing(), 1000);
        assertEquals(0xffff0000, centre(img));
        assertEquals(View.VISIBLE, s.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.c1_r).getVisibility());
        ((android.widget.SeekBar) s.findViewById(R.id.seekbar_color)).setProgress(128);
        assertEquals(128, centre(img) >>> 24);
        ((android.widget.SeekBar) s.findViewById(R.id.seekbar_color)).setProgress(255);
        int red = shown(img);
        ((android.widget.SeekBar) s.findViewById(R.id.seekbar_adjust_color)).setProgress(166);
        int hued = shown(img);
        System.out.println("HUE " + Integer.toHexString(red) + " " + Integer.toHexString(hued));
        assertNotEquals(red, hued);
        s.findViewById(R.id.btn_ok).performClick();
        assertTrue(Support.waitFor(s::isFinishing, 5000));
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_LIST", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(dash.getStringExtra("sticker_path"));
        assertEquals(hued, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    private static void touch(View v, int action, float x, float y) {
        android.view.MotionEvent ev = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void dashedStickerJoinsCanvasAndDeletes() throws Exception {
        Edit_photo e = editor();
        android.view.ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", png(new File(app.getExternalFilesDir(null), "a.png"), 60, 60, 0xff00ff00).getAbsolutePath()));
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 1, 5000));
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", png(new File(app.getExternalFilesDir(null), "b.png"), 20, 20, 0xffff0000).getAbsolutePath()));
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 2, 5000));
        View a = canvas.getChildAt(before);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("A " + a + " " + a.getWidth() + "x" + a.getHeight());
        float s = Math.min(1f, Math.min(a.getWidth(), a.getHeight()) / 2f / 60);
        float x = (a.getWidth() - 60 * s) / 2, y = (a.getHeight() - 60 * s) / 2;
        touch(canvas, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, android.view.MotionEvent.ACTION_UP, x, y);
        assertEquals(before + 2, canvas.getChildCount());
        touch(canvas, android.view.MotionEvent.ACTION_DOWN, x, y);
        assertEquals(before + 1, canvas.getChildCount());
        assertEquals(-1, canvas.indexOfChild(a));
    }

    @Test
    public void backAsksToSaveOnlyAfterChange() throws Exception {
        Edit_photo e = editor();
        e.onBackPressed();
        assertTrue(e.isFinishing());
        e = editor();
        e.findViewById(R.id.img_main).performClick();
        e.onBackPressed();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitFor(() -> !d.isShowing(), 1000);
        assertFalse(d.isShowing());
        assertFalse(e.isFinishing());
        e.onBackPressed();
        android.app.AlertDialog d2 = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d2.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Support.waitFor(() -> false, 200);
        assertTrue(e.isFinishing());
    }

    @Test
    public void nextDrawsFrameAndOpensCrop() throws Exception {
        Edit_photo e = editor();
        android.widget.ImageView main = e.findViewById(R.id.img_main);
        assertTrue(Support.waitFor(() -> main.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", png(new File(app.getExternalFilesDir(null), "b.png"), 20, 20, 0xffff0000).getAbsolutePath()));
        android.view.ViewGroup canvas = e.findViewById(R.id.canvasView);
        int before = canvas.getChildCount();
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == before + 1, 5000));
        View frame = e.findViewById(R.id.layout_main_frame);
        e.findViewById(R.id.img_next).performClick();
        Intent[] crop = new Intent[1];
        assertTrue(Support.waitFor(() -> (crop[0] = shadowOf(e).getNextStartedActivity()) != null, 5000));
        assertEquals(aldato.minny.minnie.stickers.Activity.CropActivity.class.getName(), crop[0].getComponent().getClassName());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(crop[0].getStringExtra("image_uri"));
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
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants.REQ_CODE_GALLERY, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, false);
        pickDialog(home, R.id.img_lets_start).findViewById(R.id.ll_select_from_camera).performClick();
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void stickerEditorWithoutStickerSavesNothing() throws Exception {
        aldato.minny.minnie.stickers.Activity.StikerEdit s = Robolectric.buildActivity(aldato.minny.minnie.stickers.Activity.StikerEdit.class,
                new Intent().putExtra("sticker_path", "/nowhere/x.png")).setup().get();
        Support.waitFor(() -> false, 500);
        int sent = shadowOf(app).getBroadcastIntents().size();
        s.findViewById(R.id.btn_ok).performClick();
        Support.waitFor(() -> false, 500);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        assertFalse(s.isFinishing());
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
    }
}
