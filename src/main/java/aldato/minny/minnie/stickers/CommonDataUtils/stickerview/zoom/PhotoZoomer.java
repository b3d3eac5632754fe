/*
 * Shows an ImageView's picture through two matrices: baseMatrix fits the drawable to the view and
 * userMatrix holds the user's pinch and drag, applied after the fit in view pixels. The
 * constructor takes over the view's scale type and touch listener and refits on every layout
 * change, so the zoom follows size changes. Pinches go to a ScaleGestureDetector, drags follow the
 * pointers' mean point in onTouch, and both end in apply, which sets the combined matrix on the
 * view.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Pinch and drag zoom (1x..5x) of an ImageView, on top of the picture's fit. */
public class PhotoZoomer implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * userScale tracks the total zoom so onScale can hold it between 1 and 5.
     */
    private float userScale = 1f, lastX, lastY;
    /**
     * Pointer count of the previous event, or 0 after a lift, so the next move is not taken as a
     * continuation.
     */
    private int lastCount;

    public PhotoZoomer(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only takes effect in MATRIX mode.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                update();
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The step is trimmed so the total stays within 1..5: userScale 4.5 with a
                        // detector factor 1.2 would give 5.4, clamped to 5, so the factor becomes
                        // 1.111.
                        float factor = Math.max(1f, Math.min(5f, userScale * detector.getScaleFactor())) / userScale;
                        userScale *= factor;
                        // Scaling about the focus keeps the point between the fingers still.
                        userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
    }

    /** How the picture is fitted at 1x: CENTER_INSIDE never enlarges it, anything else fits it. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Refits at once; the user's zoom is kept.
        this.scaleType = scaleType;
        update();
    }

    public void resetMatrix() {
        // Does not redraw; the next update or apply shows the picture at 1x.
        userMatrix.reset();
        userScale = 1f;
    }

    /** Refits the current picture to the view and shows it with the user's zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Before layout the width is 0 and the fit stays the identity.
        float vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // E.g. view 1000x800, picture 2000x1000: s = min(0.5, 0.8) = 0.5, giving 1000x500
            // placed at offset (0, 150).
            float s = Math.min(vw / dw, vh / dh);
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // CENTER_INSIDE caps the fit at 1, so a small picture keeps its size, centred.
                s = Math.min(s, 1f);
            }
            baseMatrix.setScale(s, s);
            baseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
        }
        apply();
    }

    private void apply() {
        // A copy, so baseMatrix stays the plain fit; postConcat applies the user transform after
        // it.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(userMatrix);
        imageView.setImageMatrix(m);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so a pinch also pans by the fingers' mean movement.
        scaleDetector.onTouchEvent(event);
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            // Each coordinate is divided by count as it is added, giving the mean of all pointers.
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        int action = event.getActionMasked();
        // Pans only when the finger count matches the last event, so adding or lifting a finger,
        // which shifts the mean, never jumps the picture.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            userMatrix.postTranslate(x - lastX, y - lastY);
            apply();
        }
        lastX = x;
        lastY = y;
        lastCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
