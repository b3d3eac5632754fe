// Stand-in for the Android support library's activity permission helper (obfuscated name android.support.v4.b.a).
package android.support.v4.b;

import android.app.Activity;

public class a {

    /** Whether the activity should show a rationale before asking for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
