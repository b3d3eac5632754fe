// Stand-in for the Android support library's android.support.v4.app.FragmentActivity.
package android.support.v4.app;

import android.app.Activity;

/**
 * No getSupportFragmentManager here, unlike the real class.
 */
public class FragmentActivity extends Activity {
}
