package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/** The back-press exit window: running from start(ms) until ms have passed. */
public class AppExitTimer {

    private static long endTime;

    public static boolean isRunning() {
        // uptimeMillis ignores wall-clock changes. Before any start, endTime is 0, so the window
        // is closed.
        return SystemClock.uptimeMillis() < endTime;
    }

    public static void start(long millis) {
        endTime = SystemClock.uptimeMillis() + millis;
    }
}
