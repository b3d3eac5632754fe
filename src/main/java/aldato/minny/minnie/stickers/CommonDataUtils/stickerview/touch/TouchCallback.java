package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/** Told of every touch event a MultiTouchListener handles. */
public interface TouchCallback {
    /**
     * Called before the listener moves the view, for every event it gets.
     */
    void onTouchEvent(View view, MotionEvent event);
}
