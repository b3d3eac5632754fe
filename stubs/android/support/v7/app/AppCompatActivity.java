// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No support action bar or AppCompat delegate here, unlike the real class.
 */
public class AppCompatActivity extends FragmentActivity {
}
