/*
 * Debug and info messages are dropped when enabled is false, but both error methods always log.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

public class Logger {

    /**
     * Package-private; AppUtils.init sets it from its logging argument.
     */
    static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void logException(Throwable e) {
        Log.e("Logger", String.valueOf(e), e);
    }

    public static void logError(Context context, String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
