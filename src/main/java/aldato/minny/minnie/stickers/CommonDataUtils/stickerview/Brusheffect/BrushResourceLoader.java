package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Loads the brushes: the brush at a strip position is its thumbnail, assets brushthumb/b(n+1).png. */
public class BrushResourceLoader {
    private static BrushResourceLoader instance;
    private final Context context;

    private BrushResourceLoader(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResourceLoader(context);
        }
        return instance;
    }

    /** Null when the brush cannot be read. */
    public Bitmap getBrush(int position) {
        // Position 0 reads b1.png. A missing asset gives null; decodeStream can also return null
        // for unreadable data.
        try (InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
