/*
 * Turns a picked image Uri into a readable file path in up to three steps. A file Uri or one with
 * no scheme gives its own path, and a content Uri is asked for its data column. If that fails, the
 * content is copied into the cache.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** A filesystem path for a file or content Uri; a content Uri without one is copied to the cache. */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Any failure here, such as a provider without that column, is logged, and the method
            // falls through to the copy.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            // A time-stamped name gives each copy its own file in the cache.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            // Null when the content cannot be opened or copied.
            return null;
        }
    }
}
