/*
 * An OnTouchListener that moves, scales and rotates the view it is attached to by setting the
 * view's translation, scale and rotation properties. It uses raw screen coordinates because the
 * view itself moves under the fingers. anchor snapshots the first two pointers and the view's
 * properties at each change in finger count; every move then sets the properties from that
 * snapshot plus the change since, rather than adding per-event deltas. The callback sees each
 * event before it is handled.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/** Drags the touched view with one finger; two also scale and rotate it. Raw coordinates: the view moves. */
public class MultiTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    /**
     * Holds midpoint x, midpoint y, distance, angle and pointer count; null between gestures.
     */
    private float[] start;
    private float startTx, startTy, startScale, startRotation;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) {
            callback.onTouchEvent(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger moves the midpoint, so re-anchoring keeps the view from jumping.
                anchor(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still in this event, so it is skipped and the remaining
                // fingers form the new anchor.
                anchor(view, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float[] now = pointers(event, -1);
                // No anchor yet, or the finger count changed without a down or up seen: re-anchor
                // and skip moving this time.
                if (start == null || now[4] != start[4]) {
                    anchor(view, event, -1);
                    break;
                }
                view.setTranslationX(startTx + now[0] - start[0]);
                view.setTranslationY(startTy + now[1] - start[1]);
                // start[2] > 0 avoids dividing by zero when two fingers start at the same spot.
                if (now[4] == 2 && start[2] > 0) {
                    // E.g. start distance 200, now 300, startScale 1: scale 1.5.
                    float scale = startScale * now[2] / start[2];
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + now[3] - start[3]);
                }
                break;
            default:
                // Up, cancel and any other action clear the anchor.
                start = null;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    private void anchor(View view, MotionEvent event, int skip) {
        start = pointers(event, skip);
        startTx = view.getTranslationX();
        startTy = view.getTranslationY();
        startScale = view.getScaleX();
        startRotation = view.getRotation();
    }

    /** Midpoint x, y, distance, angle (degrees) and count of the first two pointers, skipping one. */
    private static float[] pointers(MotionEvent event, int skip) {
        // Room for up to two x,y pairs.
        float[] p = new float[4];
        int k = 0;
        for (int i = 0; i < event.getPointerCount() && k < 2; i++) {
            if (i != skip) {
                p[k * 2] = event.getRawX(i);
                p[k * 2 + 1] = event.getRawY(i);
                k++;
            }
        }
        // With fewer than two pointers the midpoint is the single pointer (or 0,0), distance and
        // angle are 0 and the count is 0 or 1.
        if (k < 2) {
            return new float[]{p[0], p[1], 0, 0, k};
        }
        return new float[]{(p[0] + p[2]) / 2, (p[1] + p[3]) / 2,
                (float) Math.hypot(p[2] - p[0], p[3] - p[1]),
                (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])), 2};
    }
}
