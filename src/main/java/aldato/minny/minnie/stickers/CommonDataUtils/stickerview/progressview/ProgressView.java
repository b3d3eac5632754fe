/*
 * An indeterminate spinner that adds itself over its activity's content on the first run and is
 * only shown or hidden after that. The context passed in must be an Activity, because run casts it
 * to add the view.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner shown centred over the activity's content while work runs. */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void run() {
        // Added once; later runs find a parent and reuse the same view, so spinners never stack.
        if (getParent() == null) {
            ((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(View.VISIBLE);
        // Raises it above content views added after it.
        bringToFront();
    }

    public void stop() {
        // GONE keeps the view attached, ready for the next run.
        setVisibility(View.GONE);
    }
}
