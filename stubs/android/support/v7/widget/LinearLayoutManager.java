// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /**
     * The support library throws IllegalArgumentException for an orientation other than HORIZONTAL
     * or VERTICAL; this stub stores any value.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
