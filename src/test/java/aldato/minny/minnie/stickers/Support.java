package aldato.minny.minnie.stickers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests. */
public final class Support {
    private Support() {
    }

    /** Runs the main looper while background work (network, image loading) finishes. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Wall-clock deadline; the looper is idled once more after it, so even a 0 ms wait runs
        // pending main-thread work once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            // The pause lets background threads progress between idles.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A w x h PNG of one colour in the app's external files folder. */
    static File picture(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** a's next screen is the "Set as" chooser for the first scanned file's media Uri. */
    static void assertSetAsChooser(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Expects Scanner.reset before the save, so the first path scanned gets id 1.
        assertEquals(Scanner.uriOf(1), attach.getData());
        assertEquals("image/*", attach.getType());
    }

    /**
     * The device's media scanner (the host's never calls back): the n-th scanned file since
     * reset gets the media Uri uriOf(n), which reads the file; the callback comes at once, or
     * waits in held until the test runs it.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Static, so this state outlives a test; call reset before each test that scans.
         */
        static final List<String> paths = new ArrayList<>();
        static final List<Runnable> held = new ArrayList<>();
        static boolean hold;

        static void reset(boolean holdCallbacks) {
            paths.clear();
            held.clear();
            hold = holdCallbacks;
        }

        static Uri uriOf(int n) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
        }

        @Implementation
        protected static void scanFile(Context context, String[] scanned, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : scanned) {
                paths.add(path);
                // Ids run from 1 over every path since reset, across calls: the third path scanned
                // gets uriOf(3).
                Uri uri = uriOf(paths.size());
                // Registered before the callback runs, so a listener can read the Uri at once;
                // each read opens the file anew, so it must still exist.
                shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new FileInputStream(path);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
                // With no callback the path is still counted and its Uri readable.
                if (callback == null) continue;
                if (hold) held.add(() -> callback.onScanCompleted(path, uri));
                else callback.onScanCompleted(path, uri);
            }
        }
    }
}
