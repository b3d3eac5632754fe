/*
 * Robolectric tests drive the crop screen with native graphics. Each test builds CropActivity with
 * a file path in the "image_uri" extra and waits for the picture to reach its CropImageView. It
 * then switches aspect-ratio buttons and presses Done. The first test checks the cropped widths,
 * the hand-off to MagicActivity and the two saved copies. The second covers a missing path, an
 * unreadable file and revoked storage permissions. Support.Scanner is installed as a shadow class
 * and reset before each test, and storage permissions start out granted.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import aldato.minny.minnie.stickers.Activity.CropActivity;
import aldato.minny.minnie.stickers.Activity.MagicActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Support.Scanner.class)
public class CropTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Support.Scanner.reset(false);
    }

    /**
     * setup() runs the full lifecycle before any view is touched, but the picture may still be
     * loading when this returns.
     */
    private CropActivity crop(String path) throws Exception {
        return Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", path)).setup().get();
    }

    @Test
    public void cropRatiosThenDoneOpensMagic() throws Exception {
        CropActivity c = crop(Support.picture("temp.png", 200, 100, 0xff336699).getAbsolutePath());
        CropImageView view = c.findViewById(R.id.cropimageview);
        // The crop frame can only be measured once the drawable is a bitmap, so the test polls for
        // up to 5 seconds.
        assertTrue(Support.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals(100, view.getCroppedBitmap().getWidth());
        // For the 200×100 picture the height of 100 bounds every frame, so the width is 100 times
        // the ratio. Free keeps 200, 4:3 gives 133, 16:9 gives 177.8 rounded to 178, 3:4 gives 75,
        // 9:16 gives 56 and 1:1 gives 100, which also matches the frame the screen opens with.
        int[][] ratios = {{R.id.free_crop_btn, 200}, {R.id.crop_43_btn, 133}, {R.id.crop_169_btn, 178},
                {R.id.crop_34_btn, 75}, {R.id.crop_916_btn, 56}, {R.id.crop_11_btn, 100}};
        for (int[] r : ratios) {
            c.findViewById(r[0]).performClick();
            Bitmap cut = view.getCroppedBitmap();
            assertEquals(r[1], cut.getWidth());
            assertEquals(100, cut.getHeight());
        }
        c.findViewById(R.id.btn_done).performClick();
        // Done's work completes later, so the test polls isFinishing before it reads the started
        // intent.
        assertTrue(Support.waitFor(c::isFinishing, 5000));
        Intent magic = shadowOf(c).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), magic.getComponent().getClassName());
        File copy = new File(magic.getStringExtra("image_uri"));
        // The copy handed to MagicActivity sits in a folder with a fixed name and keeps the
        // 100-pixel crop width. It has the same byte length as the single private cropped_*.png in
        // the app's files directory.
        assertEquals("Minny Mouse Photo Editor", copy.getParentFile().getName());
        assertEquals(100, BitmapFactory.decodeFile(copy.getPath()).getWidth());
        File[] own = c.getFilesDir().listFiles((d, n) -> n.startsWith("cropped_") && n.endsWith(".png"));
        assertEquals(1, own.length);
        assertEquals(own[0].length(), copy.length());
    }

    @Test
    public void noPathNoPictureOrNoPermission() throws Exception {
        // Without the "image_uri" extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(CropActivity.class).setup().get().isFinishing());
        File text = new File(app.getExternalFilesDir(null), "note.png");
        try (OutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        CropActivity c = crop(text.getAbsolutePath());
        // The condition never holds, so this call only waits out 300 ms for the failed load to
        // post its toast.
        Support.waitFor(() -> false, 300);
        assertEquals(c.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        c = crop(Support.picture("temp.png", 200, 100, 0xff336699).getAbsolutePath());
        CropImageView view = c.findViewById(R.id.cropimageview);
        assertTrue(Support.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 5000));
        // Permissions are taken away only after the picture has loaded, so the load is unaffected.
        // The ratio click still crops, and a permission request is on record afterwards.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.findViewById(R.id.free_crop_btn).performClick();
        assertEquals(100, view.getCroppedBitmap().getWidth());
        assertNotNull(shadowOf(c).getLastRequestedPermission());
        c.findViewById(R.id.btn_done).performClick();
        Support.waitFor(() -> false, 300);
        assertFalse(c.isFinishing());
        // Without permissions Done does not finish. Started intents come back newest first: the
        // settings page opened by Done, then the earlier permission request, which Robolectric
        // records as an activity start with the REQUEST_PERMISSIONS action, then nothing.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c).getNextStartedActivity().getAction());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c).getNextStartedActivity().getAction());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
