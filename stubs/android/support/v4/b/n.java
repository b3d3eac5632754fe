// Stand-in for the Android support library's fragment-activity base (obfuscated name android.support.v4.b.n).
package android.support.v4.b;

import android.app.Activity;

public class n extends Activity {
}
