/*
 * Keeps a list of strokes, each a brush bitmap plus the centres where it is stamped. Touch events
 * grow the newest stroke, and onDraw stamps every stroke in list order. The current field links
 * the events of one gesture, from down until up or cancel.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Layer over the photo: while unlocked, a drag stamps the brush along the finger as one stroke. */
public class OverlayBrushView extends View {
    /** Drawing is off until a brush is chosen, and again once the user is done. */
    public boolean drawingLocked = true;
    /**
     * Oldest first; this is both the drawing order and the order in which undo removes strokes.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final float stampSize;
    private Bitmap brush;
    private Stroke current;

    /**
     * Each stroke keeps the brush it was started with, so changing the brush later leaves earlier
     * strokes as they were.
     */
    private static class Stroke {
        final Bitmap brush;
        final ArrayList<PointF> points = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stampSize = 40 * getResources().getDisplayMetrics().density;
    }

    /** The brush scaled to the stamp size; null leaves no brush, so nothing is painted. */
    public void setBrushBitmap(Bitmap brushBitmap) {
        brush = null;
        if (brushBitmap != null) {
            // Scales the longer side to stampSize and keeps the aspect ratio; at stampSize 80, a
            // 200×100 brush becomes 80×40.
            float s = stampSize / Math.max(brushBitmap.getWidth(), brushBitmap.getHeight());
            brush = Bitmap.createScaledBitmap(brushBitmap, Math.max(1, Math.round(brushBitmap.getWidth() * s)),
                    Math.max(1, Math.round(brushBitmap.getHeight() * s)), true);
        }
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearBrush() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked or without a brush lets the touch go to the views beneath.
        if (drawingLocked || brush == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(brush);
                current.points.add(new PointF(x, y));
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Stamps are placed every three quarters of a stamp along the line from the
                    // last stamp. At gap 60, a 150 px move adds stamps at 60 and 120. The leftover
                    // 30 carries into the next move, because distance is measured from the last
                    // stamp and not from the finger.
                    float gap = stampSize * 0.75f;
                    PointF last = current.points.get(current.points.size() - 1);
                    float d = (float) Math.hypot(x - last.x, y - last.y);
                    for (float t = gap; t <= d; t += gap) {
                        current.points.add(new PointF(last.x + (x - last.x) * t / d, last.y + (y - last.y) * t / d));
                    }
                }
                break;
            // Up, cancel and any other action end the stroke, so later moves are ignored until the
            // next down.
            default:
                current = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (PointF p : stroke.points) {
                canvas.drawBitmap(stroke.brush, p.x - stroke.brush.getWidth() / 2f,
                        p.y - stroke.brush.getHeight() / 2f, null);
            }
        }
    }
}
