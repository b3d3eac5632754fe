/*
 * Launches the splash screen against the stub server, lets the main looper run for three seconds,
 * then draws the window's decor view into a bitmap of the same size and writes it as a PNG to
 * target/home.png.
 */
package aldato.minny.minnie.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import aldato.minny.minnie.stickers.Activity.SplashActivity;

/** The start command: the app's launcher screen in its host, screenshot to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        server.StubServer.start();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The condition is never true, so this always runs the looper for the full 3 seconds.
        Support.waitFor(() -> false, 3000);
        View decor = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
