/*
 * Robolectric tests that drive MagicActivity end to end. Each test calls open() with a picture
 * file from Support.picture, which starts the activity with an image_uri extra and waits until the
 * background ImageView shows a bitmap. Tests then click views by id, send synthetic touches and
 * compare rendered pixels. Child screens such as the sticker picker, sticker editor, text entry
 * and crop are built by hand from the intents MagicActivity records, and their results go back
 * through receiveResult. Each test starts with storage permissions granted by setUp, and a test
 * may revoke them afterwards.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.support.v4.content.LocalBroadcastManager;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import aldato.minny.minnie.stickers.Activity.CropActivity;
import aldato.minny.minnie.stickers.Activity.MagicActivity;
import aldato.minny.minnie.stickers.Activity.SharePhoto;
import aldato.minny.minnie.stickers.Activity.StickerActivity;
import aldato.minny.minnie.stickers.Activity.StikerEdit;
import aldato.minny.minnie.stickers.Activity.TextActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.sticker.StickerView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import static aldato.minny.minnie.stickers.Support.picture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Canvas drawing and Bitmap pixels real, and every pixel comparison
 * below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEditorTest {
    /**
     * Reassigned before every test; it supplies the permission shadow and the resources used to
     * build expected filter output.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so each test's activity starts with the stub server
        // already running.
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so storage-gated buttons act at once;
        // withoutStoragePermissionATapOnlyAsksForIt denies these again after opening.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns null while the drawable is absent or is not a BitmapDrawable, which makes it usable
     * as a "loaded yet" predicate in waitFor; a view that is not an ImageView throws
     * ClassCastException.
     */
    static Bitmap shown(View v) {
        ImageView i = (ImageView) v;
        return i.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) i.getDrawable()).getBitmap() : null;
    }

    /**
     * Advances the main looper clock by one second and runs every task posted or delayed up to
     * that point; work delayed longer stays queued.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Settling after the click lets handlers that post follow-up work finish before the caller
     * asserts.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Renders the view at its current laid-out size into a fresh ARGB bitmap; a view with zero
     * width or height makes createBitmap throw.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Samples what the view actually draws, including any colour filter, at the integer centre; a
     * 1081 by 541 view is sampled at (540, 270).
     */
    private static int centre(View v) {
        return draw(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /**
     * Items sit two levels below the RecyclerView, inside the first child of its first child, so i
     * indexes that inner group; ViewGroup.getChildAt gives null for an index out of range.
     */
    private static View item(RecyclerView rv, int i) {
        ViewGroup list = (ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0);
        return list.getChildAt(i);
    }

    /**
     * Returns 0 while the RecyclerView has no children yet, so waitFor can poll before the strip
     * is filled.
     */
    private static int count(RecyclerView rv) {
        return rv.getChildCount() == 0 ? 0 : ((ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    /**
     * A single MOVE jumps straight to the end point, so the view sees one delta of (x2 - x1, y2 -
     * y1); for (50,50) to (90,70) that is 40 and 20. Equal start and end points act as a tap at
     * one spot.
     */
    private static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static MagicActivity open(File f) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class).putExtra("image_uri", f.getAbsolutePath());
        // setup() drives create, start and resume, so the intent extra has been read before the
        // view lookup.
        MagicActivity a = Robolectric.buildActivity(MagicActivity.class, i).setup().get();
        View bg = a.findViewById(R.id.img_main_background);
        // The picture may appear only after setup returns, so the test fails unless a bitmap shows
        // within 5000 ms.
        assertTrue(Support.waitFor(() -> shown(bg) != null, 5000));
        // Runs any work posted along with the image so the caller starts from a quiet looper.
        settle();
        return a;
    }

    /**
     * Builds the expected effect output on its own with the same GPUImage lookup filter and the
     * drawable named "lookup" plus the table number; callers compare with sameAs, so the
     * activity's result must match bit for bit.
     */
    private Bitmap lookup(Bitmap source, int table) {
        GPUImageLookupFilter f = new GPUImageLookupFilter();
        f.setBitmap(BitmapFactory.decodeResource(app.getResources(),
                app.getResources().getIdentifier("lookup" + table, "drawable", app.getPackageName())));
        GPUImage g = new GPUImage(app);
        g.setImage(source);
        g.setFilter(f);
        return g.getBitmapWithFilterApplied();
    }

    @Test
    public void showsPictureScaledToWidth() throws Exception {
        // A 200 by 100 picture must appear at screen width w and height w / 2, keeping the 2:1
        // ratio; for w = 320 that is 320 by 160.
        MagicActivity a = open(picture("p.png", 200, 100, Color.RED));
        Bitmap b = shown(a.findViewById(R.id.img_main_background));
        int w = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, b.getWidth());
        assertEquals(w / 2, b.getHeight());
        assertEquals(Color.RED, b.getPixel(1, 1));
        // Built with no image_uri extra, the activity is expected to finish straight away.
        assertTrue(Robolectric.buildActivity(MagicActivity.class).setup().get().isFinishing());
    }

    @Test
    public void effectsReplaceEachOtherThroughLookupNMinusOne() throws Exception {
        MagicActivity a = open(picture("e.png", 64, 32, 0xFF4080C0));
        View bg = a.findViewById(R.id.img_main_background);
        Bitmap original = shown(bg);
        tap(a, R.id.img_effect);
        RecyclerView strip = a.findViewById(R.id.effects_layout);
        // The effect strip must fill with 21 entries before it can be used.
        assertTrue(Support.waitFor(() -> count(strip) == 21, 5000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.effects_hor).getVisibility());
        // Icon i must come from drawable filter_i, so icon order matches strip position.
        for (int i = 0; i < 21; i++) {
            ImageView icon = item(strip, i).findViewById(R.id.iv_main_gallery);
            assertEquals(a.getResources().getIdentifier("filter_" + i, "drawable", a.getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Items 3 and 5 are expected to show tables 2 and 4, so item i maps to lookup table i - 1.
        Bitmap third = lookup(original, 2), fifth = lookup(original, 4);
        // Proves that table 4 on top of table 3 differs from table 4 on the original, so the later
        // match shows effects replace one another rather than stack.
        assertFalse(fifth.sameAs(lookup(third, 4)));
        item(strip, 3).performClick();
        assertTrue(Support.waitFor(() -> shown(bg).sameAs(third), 5000));
        // Exactly one selection marker is visible, on the tapped item; the rest are GONE, not
        // INVISIBLE.
        for (int i = 0; i < 21; i++) {
            assertEquals("marker " + i, i == 3 ? View.VISIBLE : View.GONE,
                    item(strip, i).findViewById(R.id.iv_selected).getVisibility());
        }
        item(strip, 5).performClick();
        assertTrue(Support.waitFor(() -> shown(bg).sameAs(fifth), 5000));
        // Item 0 has no table and brings back the unfiltered pixels.
        item(strip, 0).performClick();
        assertTrue(Support.waitFor(() -> shown(bg).sameAs(original), 5000));
        assertEquals(View.VISIBLE, item(strip, 0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, item(strip, 5).findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void adjustSlidersNeutralAt100CancelAndApply() throws Exception {
        // Channels of the test colour are red 0x80, green 0x60 and blue 0x40, which the brightness
        // and temperature checks below rely on.
        MagicActivity a = open(picture("a.png", 64, 32, 0xFF806040));
        View bg = a.findViewById(R.id.img_main_background);
        SeekBar bar = a.findViewById(R.id.seekbar_adjust);
        int base = centre(bg);
        tap(a, R.id.img_adj);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adj).getVisibility());
        int[] tools = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int tool : tools) {
            tap(a, tool);
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());
            // Every slider uses range 0 to 200 with 100 as neutral, so a freshly chosen tool must
            // leave the centre pixel equal to base.
            assertEquals(200, bar.getMax());
            assertEquals(100, bar.getProgress());
            // On later loop passes this also shows that choosing another tool drops the previous
            // tool's preview.
            assertEquals(base, centre(bg));
            // Contrast is pushed to its minimum; every other tool goes to 150, fifty steps above
            // neutral.
            bar.setProgress(tool == R.id.ll_img_contrast ? 0 : 150);
            assertNotEquals(base, centre(bg));
            if (tool == R.id.ll_img_brightness) {
                int c = centre(bg);
                // Brightness at 150 is expected to add 64 to each channel, within 1: red 0x80 + 64
                // = 192 and blue 0x40 + 64 = 128.
                assertEquals(0x80 + 64, Color.red(c), 1);
                assertEquals(0x40 + 64, Color.blue(c), 1);
            } else if (tool == R.id.ll_img_contrast) {
                int c = centre(bg);
                // Contrast at 0 is expected to flatten both channels to mid-grey 128, within 1.
                assertEquals(128, Color.red(c), 1);
                assertEquals(128, Color.blue(c), 1);
            }
        }
        // Cancel must restore the untouched pixels and hide the slider row.
        tap(a, R.id.img_cancel);
        assertEquals(base, centre(bg));
        assertEquals(View.GONE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());

        // Temperature has its own control; the shared seekbar is hidden while it is shown.
        tap(a, R.id.ll_img_temp);
        View temp = a.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(base, centre(bg));
        // A touch at x = 0 sets the temperature bar to its left end.
        drag(temp, 0, 5, 0, 5);
        int cool = centre(bg);
        // The cool end must lower red while leaving blue exactly at 0x40.
        assertTrue(Color.red(cool) < 0x80 && Color.blue(cool) == 0x40);
        // After saving, the colour filter is cleared yet the pixel stays cool, so the adjustment
        // has been written into the bitmap.
        tap(a, R.id.img_saveEffect);
        assertNull(((ImageView) bg).getColorFilter());
        assertEquals(cool, centre(bg));
        assertEquals(View.GONE, a.findViewById(R.id.ll_adjustSeekbar).getVisibility());
    }

    @Test
    public void magicBrushPaintsUndoesClearsAndLocks() throws Exception {
        MagicActivity a = open(picture("b.png", 64, 32, Color.WHITE));
        tap(a, R.id.img_magic_brush);
        // Brush mode swaps the bottom menu for the brush panel.
        assertEquals(View.GONE, a.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bursh).getVisibility());
        RecyclerView strip = a.findViewById(R.id.brush_effects_layout);
        // Ten brushes must be listed, and every thumbnail must have a bitmap, before strokes are
        // tested.
        assertTrue(Support.waitFor(() -> count(strip) == 10, 5000));
        assertTrue(Support.waitFor(() -> {
            for (int i = 0; i < 10; i++) if (shown(item(strip, i).findViewById(R.id.iv_main_gallery)) == null) return false;
            return true;
        }, 5000));
        OverlayBrushView overlay = a.findViewById(R.id.brushoverlay);
        // With no brush chosen yet, a stroke leaves the overlay transparent at its midpoint.
        drag(overlay, 40, 40, 200, 40);
        assertEquals(0, Color.alpha(draw(overlay).getPixel(120, 40)));
        // The expected ink is the centre pixel of asset brushthumb/b3.png, the brush for strip
        // index 2.
        Bitmap brush = BitmapFactory.decodeStream(a.getAssets().open("brushthumb/b3.png"));
        int ink = brush.getPixel(brush.getWidth() / 2, brush.getHeight() / 2);
        item(strip, 2).performClick();
        settle();
        drag(overlay, 40, 40, 200, 40);
        drag(overlay, 40, 150, 200, 150);
        // Both strokes must carry that exact ink at their midpoints.
        assertEquals(ink, draw(overlay).getPixel(120, 40));
        assertEquals(ink, draw(overlay).getPixel(120, 150));
        // Undo removes only the latest stroke, the one at y = 150, and keeps the earlier one.
        tap(a, R.id.layMagicBrushUndo);
        assertEquals(ink, draw(overlay).getPixel(120, 40));
        assertEquals(0, Color.alpha(draw(overlay).getPixel(120, 150)));
        drag(overlay, 40, 150, 200, 150);
        // Delete clears every stroke, including one drawn after the undo.
        tap(a, R.id.layMagicBrushDelete);
        assertEquals(0, Color.alpha(draw(overlay).getPixel(120, 40)));
        assertEquals(0, Color.alpha(draw(overlay).getPixel(120, 150)));
        tap(a, R.id.layMagicBrushDone);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bursh).getVisibility());
        // Once Done closes brush mode, strokes no longer paint.
        drag(overlay, 40, 40, 200, 40);
        assertEquals(0, Color.alpha(draw(overlay).getPixel(120, 40)));
    }

    @Test
    public void lockTogglesDragging() throws Exception {
        // The background starts locked, so a drag must leave its translation at 0.
        MagicActivity a = open(picture("l.png", 64, 32, Color.BLUE));
        ImageView bg = a.findViewById(R.id.img_main_background);
        ImageView lock = a.findViewById(R.id.img_lock);
        drag(bg, 50, 50, 90, 70);
        assertEquals(0f, bg.getTranslationX(), 0f);
        tap(a, R.id.img_lock);
        // Unlocking switches the icon to btn_unlock and lets a drag of 40 by 20 move the image by
        // the same amounts.
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(bg, 50, 50, 90, 70);
        assertEquals(40f, bg.getTranslationX(), 0.5f);
        assertEquals(20f, bg.getTranslationY(), 0.5f);
        // Locking again restores btn_lock and keeps the earlier translation of 40.
        tap(a, R.id.img_lock);
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(bg, 50, 50, 90, 70);
        assertEquals(40f, bg.getTranslationX(), 0.5f);
    }

    /**
     * Slots are identified by their String tag, and null marks an empty slot; a tag of another
     * type throws ClassCastException.
     */
    private static String tag(Activity s, int id) {
        return (String) s.findViewById(id).getTag();
    }

    @Test
    public void emojiPagesAcrossCategoriesAndOpensStickerEditor() throws Exception {
        MagicActivity a = open(picture("s.png", 64, 32, Color.BLUE));
        tap(a, R.id.img_emoji);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The sticker picker is started for result with request code 333.
        assertEquals(333, next.requestCode);
        assertEquals(StickerActivity.class.getName(), next.intent.getComponent().getClassName());
        StickerActivity s = Robolectric.buildActivity(StickerActivity.class, next.intent).setup().get();
        // The picker opens on the places category, with twelve slots per page.
        assertTrue(Support.waitFor(() -> "places_01.png".equals(tag(s, R.id.image01)), 5000));
        // The sticker picker's first page must fill all twelve slots, places_01 through places_12.
        assertEquals("places_12.png", tag(s, R.id.image12));
        assertTrue(Support.waitFor(() -> shown(s.findViewById(R.id.image12)) != null, 5000));
        tap(s, R.id.frm_next);
        // The places category's second page holds places_13 and places_14 only, so slot 3 is
        // empty.
        assertEquals("places_13.png", tag(s, R.id.image01));
        assertEquals("places_14.png", tag(s, R.id.image02));
        assertNull(tag(s, R.id.image03));
        tap(s, R.id.frm_next);
        // Next past the last page of a category moves to the following category's first page.
        assertEquals("objects_01.png", tag(s, R.id.image01));
        assertEquals("objects_12.png", tag(s, R.id.image12));
        tap(s, R.id.frm_next);
        assertEquals("symbols_01.png", tag(s, R.id.image01));
        // Previous walks back page by page across categories, and before places comes smiley.
        tap(s, R.id.frm_previous);
        assertEquals("objects_01.png", tag(s, R.id.image01));
        tap(s, R.id.frm_previous);
        assertEquals("places_13.png", tag(s, R.id.image01));
        tap(s, R.id.frm_previous);
        assertEquals("places_01.png", tag(s, R.id.image01));
        tap(s, R.id.frm_previous);
        assertEquals("smiley_01.png", tag(s, R.id.image01));
        // The nature tab jumps to its first page, which has fewer than five items.
        tap(s, R.id.frm_nature_emoji);
        assertEquals("nature_01.png", tag(s, R.id.image01));
        assertNull(tag(s, R.id.image05));
        shadowOf(s).clearNextStartedActivities();
        // Tapping an empty slot starts nothing.
        tap(s, R.id.image05);
        assertNull(shadowOf(s).getNextStartedActivity());
        tap(s, R.id.image02);
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("assets://emoji/nature/nature_02.png", edit.getStringExtra("sticker_path"));
        assertTrue(s.isFinishing());
        StikerEdit e = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        assertTrue(Support.waitFor(() -> shown(e.findViewById(R.id.img_stiker)) != null, 5000));
        Bitmap emoji = shown(e.findViewById(R.id.img_stiker));
        // No result is fed back by the test, yet OK must put exactly one StickerView on
        // MagicActivity's canvas, drawing the emoji's centre pixel.
        tap(e, R.id.btn_ok);
        ViewGroup canvas = a.findViewById(R.id.canvasView);
        assertTrue(Support.waitFor(() -> canvas.getChildCount() == 1, 5000));
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        assertEquals(emoji.getPixel(emoji.getWidth() / 2, emoji.getHeight() / 2), centre(canvas.getChildAt(0)));
    }

    /**
     * Drives text entry through request code 444, checks that all twelve colour swatches have
     * non-zero size, picks font 1 and colour 2, and returns the result intent; that intent is null
     * when the activity sets none.
     */
    private Intent typeText(MagicActivity a, String text) {
        tap(a, R.id.img_textplus);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(444, next.requestCode);
        TextActivity t = Robolectric.buildActivity(TextActivity.class, next.intent).setup().get();
        ((EditText) t.findViewById(R.id.edt_text)).setText(text);
        GridView fonts = t.findViewById(R.id.grid_fonts), colors = t.findViewById(R.id.grid_colors);
        assertEquals(12, colors.getChildCount());
        for (int i = 0; i < 12; i++) {
            View swatch = colors.getChildAt(i).findViewById(R.id.iv_color);
            assertTrue(swatch.getWidth() > 0 && swatch.getHeight() > 0);
        }
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        colors.performItemClick(colors.getAdapter().getView(2, null, colors), 2, 2);
        tap(t, R.id.btn_done);
        assertTrue(t.isFinishing());
        // Passing the original intent back is how Robolectric routes the result to MagicActivity's
        // onActivityResult.
        shadowOf(a).receiveResult(next.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        settle();
        return shadowOf(t).getResultIntent();
    }

    @Test
    public void textBecomesSticker() throws Exception {
        MagicActivity a = open(picture("t.png", 64, 32, Color.WHITE));
        Intent result = typeText(a, "Hi");
        Bitmap text = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        boolean red = false;
        for (int x = 0; x < text.getWidth(); x++)
            for (int y = 0; y < text.getHeight(); y++) red |= text.getPixel(x, y) == 0xFFF44336;
        assertTrue(red);
        ViewGroup canvas = a.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // Whitespace-only text returns no result intent and adds no sticker.
        assertNull(typeText(a, "  "));
        assertEquals(1, canvas.getChildCount());
    }

    @Test
    @Config(shadows = Support.Scanner.class)
    public void addPhotoAndCrop() throws Exception {
        // Support.Scanner is installed as a shadow through Config and reset before the activity
        // opens.
        Support.Scanner.reset(false);
        MagicActivity a = open(picture("c.png", 64, 32, Color.BLUE));
        View bg = a.findViewById(R.id.img_main_background);
        String missing = a.getString(R.string.Picture_not_exist_in_memory_card);
        // Crop before any photo is added only shows the missing-picture toast and starts nothing.
        tap(a, R.id.img_crop);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        tap(a, R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Adding a photo uses ACTION_PICK with request code 292.
        assertEquals(292, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Clearing toasts first means the next assertion sees a new toast raised for the missing
        // file.
        ShadowToast.reset();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        File picked = picture("picked.png", 40, 30, Color.GREEN);
        // A real 40 by 30 file replaces the background at its own width of 40, not scaled to the
        // screen.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(Support.waitFor(() -> shown(bg).getWidth() == 40 && shown(bg).getPixel(1, 1) == Color.GREEN, 5000));
        tap(a, R.id.img_crop);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Crop now starts CropActivity with request code 393.
        assertEquals(393, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity c = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // The crop screen is given MagicActivity as its caller before Done is tapped.
        shadowOf(c).setCallingActivity(a.getComponentName());
        assertTrue(Support.waitFor(() -> shown(c.findViewById(R.id.cropimageview)) != null, 5000));
        tap(c, R.id.btn_done);
        assertTrue(Support.waitFor(c::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // The cropped result must come back square, w by w, still green.
        assertTrue(Support.waitFor(() -> shown(bg).getWidth() == w && shown(bg).getHeight() == w && shown(bg).getPixel(1, 1) == Color.GREEN, 5000));
    }

    @Test
    public void removeStickersRestoresOriginal() throws Exception {
        // The background bitmap before any edit is kept to check identity at the end.
        MagicActivity a = open(picture("r.png", 64, 32, 0xFF4080C0));
        View bg = a.findViewById(R.id.img_main_background);
        Bitmap original = shown(bg);
        typeText(a, "Hi");
        tap(a, R.id.img_effect);
        RecyclerView strip = a.findViewById(R.id.effects_layout);
        assertTrue(Support.waitFor(() -> count(strip) == 21, 5000));
        item(strip, 4).performClick();
        // The test waits only until the bitmap object changes; pixel values are not compared.
        assertTrue(Support.waitFor(() -> shown(bg) != original, 5000));
        tap(a, R.id.img_emojiremove);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.canvasView)).getChildCount());
        // assertSame requires the very bitmap object first shown, not an equal copy.
        assertSame(original, shown(bg));
    }

    @Test
    public void saveOpensShareAndBackAsksToSaveOrDiscard() throws Exception {
        MagicActivity a = open(picture("v.png", 64, 32, Color.MAGENTA));
        // Save finishes the editor and starts SharePhoto with the path of the written file.
        tap(a, R.id.img_save);
        assertTrue(Support.waitFor(a::isFinishing, 5000));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        // The file must sit in a folder under the public Pictures directory and end in .png.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Minny Mouse Photo Editor"),
                saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // The saved centre pixel must keep the picture's colour.
        assertEquals(Color.MAGENTA, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));

        MagicActivity d = open(picture("d.png", 64, 32, Color.CYAN));
        // Back on an editor shows the save_changes_msg dialog, and its negative button finishes
        // the activity.
        tap(d, R.id.img_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.save_changes_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(d.isFinishing());

        MagicActivity s = open(picture("s.png", 64, 32, Color.CYAN));
        // Earlier started intents are cleared so the final check sees only what the positive
        // button starts.
        shadowOf(s).clearNextStartedActivities();
        tap(s, R.id.img_effect);
        ShadowAlertDialog.reset();
        // While the effect strip is open, the first Back only hides it, as INVISIBLE, with no
        // dialog.
        s.onBackPressed();
        settle();
        assertEquals(View.INVISIBLE, s.findViewById(R.id.effects_hor).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        s.onBackPressed();
        settle();
        // The second Back shows the dialog; its positive button finishes without starting another
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Support.waitFor(s::isFinishing, 5000));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() throws Exception {
        MagicActivity a = open(picture("n.png", 64, 32, Color.BLUE));
        // Permissions are denied after opening, so only the later tap is affected.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(a, R.id.img_emoji);
        // Robolectric records the permission request as an activity started for result, with the
        // app's storage request code.
        assertEquals(Constants.STORAGE_PERMISSION_REQUEST_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // Nothing further is queued, so the sticker picker is not opened.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    private static void update(Activity a, String json) {
        String p = a.getPackageName();
        // The JSON goes as an extra named after the package on a local broadcast, and settle lets
        // the receiver run.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(p + ".UPDATE_ACTION").putExtra(p + ".SPLASH_DATA", json));
        settle();
    }

    @Test
    public void updateBroadcastSetsPreferencesByStatus() throws Exception {
        MagicActivity a = open(picture("u.png", 64, 32, Color.BLUE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Status 1 with adsStatus 0 turns ads off, keeps the service marked available and shows
        // the message text in a dialog.
        update(a, "{status:1,adsStatus:0,message:{type:1,versionCode:2,text:'New version'}}");
        assertFalse(prefs.getBoolean(Constants.KEY_ADS_ENABLED, true));
        assertFalse(prefs.getBoolean(Constants.KEY_SERVICE_UNAVAILABLE, true));
        assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        // Status 2 with adsStatus 1 turns ads on, and this message, with versionCode 1, shows no
        // dialog.
        update(a, "{status:2,adsStatus:1,message:{type:1,versionCode:1,text:'Same'}}");
        assertTrue(prefs.getBoolean(Constants.KEY_ADS_ENABLED, false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Status 3 marks the service unavailable and shows the no_service_available dialog.
        update(a, "{status:3}");
        assertTrue(prefs.getBoolean(Constants.KEY_SERVICE_UNAVAILABLE, false));
        assertEquals(a.getString(R.string.no_service_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        // Status 4 changes neither flag, even with adsStatus 0, and shows no dialog.
        update(a, "{status:4,adsStatus:0}");
        assertTrue(prefs.getBoolean(Constants.KEY_SERVICE_UNAVAILABLE, false));
        assertTrue(prefs.getBoolean(Constants.KEY_ADS_ENABLED, false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
