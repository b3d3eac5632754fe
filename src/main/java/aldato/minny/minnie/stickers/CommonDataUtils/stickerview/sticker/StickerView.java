/*
 * One sticker view holds one bitmap and a Matrix that maps bitmap pixels to view coordinates;
 * drawing, hit tests and every gesture go through that matrix. setBitmap resets placement, and
 * place centres and shrinks the bitmap once the view has a size, so a bitmap set before layout is
 * placed from onSizeChanged. onTouchEvent picks a mode on the first finger (delete handle,
 * scale-rotate handle, drag, or pass the touch on), a second finger switches to pinch, and each
 * move applies an incremental post-transform around the sticker's current centre. The listener
 * hears delete taps and the sticker whose drag began.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import aldato.minny.minnie.stickers.R;

/**
 * A bitmap sticker: drag moves it; two fingers or the bottom-right handle scale and rotate it; the
 * top-left handle deletes it. Handles show in edit mode; touches off the sticker pass on.
 */
public class StickerView extends View {
    /**
     * Gesture modes; NONE also holds after a delete tap and after any finger lifts.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels in real pixels: the handle radius, with hits accepted
     * within 1.5 radii and stroke widths derived from it.
     */
    private final float radius;
    private Bitmap bitmap;
    /**
     * placed stops a later size change from recentring a sticker the user has already moved.
     */
    private boolean inEdit, placed;
    private StickerOperationListener listener;
    private int mode = NONE;
    /**
     * lastX and lastY are stored at the end of every handled event; lastDist and lastAngle only
     * matter in pinch mode.
     */
    private float lastX, lastY, lastDist, lastAngle;

    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        radius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(context.getColor(R.color.frame));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(radius / 6);
        handlePaint.setColor(context.getColor(R.color.handle));
        guidePaint.setColor(context.getColor(R.color.guide));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(radius / 5);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap is always recentred, even if the previous one had been moved.
        placed = false;
        place();
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the bitmap, shrunk to at most half the view's smaller side. */
    private void place() {
        // Zero width means no layout yet; onSizeChanged calls this again once there is one.
        if (bitmap == null || placed || getWidth() == 0) {
            return;
        }
        // E.g. view 1080x1920, bitmap 800x600: s = min(1, 540 / 800) = 0.675; a bitmap already
        // within half the smaller side keeps scale 1.
        float s = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(s, s);
        // The translation is added after scaling, so it is in view pixels: (1080 - 540) / 2 = 270
        // and (1920 - 405) / 2 = 757.5.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        place();
    }

    /** The bitmap's corners on the view (top-left, top-right, bottom-right, bottom-left), then its centre. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Flat x,y pairs; indices 8 and 9 hold the centre, used as the pivot for scaling and
        // rotation.
        float[] c = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // (i + 2) % 8 wraps the last edge back to the top-left corner, closing the frame.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            float r = radius / 2;
            // The top-left handle is drawn with an X and the bottom-right one with a ring,
            // matching the points onTouchEvent tests for delete and for scale-rotate.
            canvas.drawCircle(c[0], c[1], radius, handlePaint);
            canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, guidePaint);
            canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, guidePaint);
            canvas.drawCircle(c[4], c[5], radius, handlePaint);
            canvas.drawCircle(c[4], c[5], r, guidePaint);
        }
    }

    private boolean near(float px, float py, float x, float y) {
        // The hit area is 1.5 radii, larger than the drawn handle.
        return Math.hypot(px - x, py - y) <= radius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // The touch is mapped back into bitmap space, so a rotated or scaled sticker is hit-tested
        // by its real shape, not a bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap every touch passes to the views beneath.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        // Corners are taken before this event changes the matrix, so the pivot is the centre as it
        // stood at the start of the move.
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is checked first, so where both handles overlap on a tiny sticker the tap
                // deletes.
                if (inEdit && near(c[0], c[1], x, y)) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && near(c[4], c[5], x, y)) {
                    mode = HANDLE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onEdit(this);
                    }
                } else {
                    // Returning false on the down event means this view gets none of the gesture,
                    // so the touch reaches views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a gesture that already began on this sticker turns into a pinch; a third
                // finger is ignored.
                if (mode != NONE && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDist = spread(event, 0);
                    lastAngle = spread(event, 1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A delta from the previous event, so moves accumulate.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    // The finger's distance from the centre sets the scale ratio and its change of
                    // angle the rotation: moving from 100 px to 120 px away scales by 1.2; the
                    // check avoids dividing by zero when the last point sat on the centre.
                    float before = (float) Math.hypot(lastX - c[8], lastY - c[9]);
                    if (before > 0) {
                        float s = (float) Math.hypot(x - c[8], y - c[9]) / before;
                        matrix.postScale(s, s, c[8], c[9]);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - c[9], x - c[8])
                                - Math.atan2(lastY - c[9], lastX - c[8])), c[8], c[9]);
                    }
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float dist = spread(event, 0), angle = spread(event, 1);
                    // Scale follows the ratio of finger spreads, both steps pivot on the sticker's
                    // centre.
                    if (lastDist > 0) {
                        matrix.postScale(dist / lastDist, dist / lastDist, c[8], c[9]);
                    }
                    matrix.postRotate(angle - lastAngle, c[8], c[9]);
                    lastDist = dist;
                    lastAngle = angle;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; after lifting one of two fingers nothing
                // moves until a new down.
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Distance (what 0) or angle in degrees (what 1) between the first two pointers. */
    private static float spread(MotionEvent event, int what) {
        // Always reads pointer indices 0 and 1.
        float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
        return (float) (what == 0 ? Math.hypot(dx, dy) : Math.toDegrees(Math.atan2(dy, dx)));
    }
}
