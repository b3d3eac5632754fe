/*
 * Draws a horizontal three-stop gradient bar with a round thumb and turns touches on it into a
 * position from 0 to 100. A touch, or a direct call to setColorBarPosition, clamps the position,
 * redraws, and gives the listener the position with the colour that getColor blends for it. The
 * bar, the drawn thumb and the touch mapping all span from radius to width minus radius, so the
 * thumb always sits over the colour it reports. The gradient shader is built in onSizeChanged, so
 * every width change rebuilds it.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A colour bar, blue through white to orange; each move of the thumb (0..100) reports its colour. */
public class ColorSeekBar extends View {
    private static final int[] COLORS = {0xFF3A7BFF, Color.WHITE, 0xFFFF8A00};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * Starts in the middle, which blends to exactly the white stop.
     */
    private int position = 50;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ten density-independent pixels in real pixels; it sets the thumb size, the inset at both
        // ends of the bar and the default view height of three radii.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int position) {
        // Touches beyond either end pin to 0 or 100; the listener is told on every call, even when
        // the position did not change.
        this.position = Math.max(0, Math.min(100, position));
        invalidate();
        if (listener != null) {
            // The alpha position is always reported as 0.
            listener.onColorChange(this.position, 0, getColor());
        }
    }

    /** The colour at the current position, blended between the two nearest stops. */
    private int getColor() {
        // Maps 0..100 onto the stop index range 0..2; e.g. position 75 gives f = 1.5, i = 1, t =
        // 0.5, halfway from white to the last stop.
        float f = position / 100f * (COLORS.length - 1);
        // At position 100, f = 2 would index past the last pair, so i is held at 1 and t becomes
        // 1, giving the last stop exactly.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        // Each channel is interpolated linearly and truncated; alpha is always opaque.
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Width follows the parent's spec; height defaults to three radii unless the parent fixes
        // it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (radius * 3), heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CLAMP keeps the end colours flat inside the rounded caps that extend past the gradient's
        // endpoints.
        barPaint.setShader(new LinearGradient(radius, 0, w - radius, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // The bar is two thirds of a radius tall, centred vertically.
        canvas.drawRoundRect(radius, cy - radius / 3, getWidth() - radius, cy + radius / 3, radius, radius, barPaint);
        // E.g. width 220, radius 10, position 50: x = 10 + 200 * 0.5 = 110.
        float x = radius + (getWidth() - 2 * radius) * position / 100f;
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, cy, radius, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, cy, radius * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over a horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        float width = getWidth() - 2 * radius;
        if (width > 0) {
            // Inverse of the thumb mapping: with width 220 and radius 10, a touch at x = 60 gives
            // 50 / 200 * 100 = 25.
            setColorBarPosition(Math.round((event.getX() - radius) / width * 100));
        }
        // Consumes the down event as well, so the moves that follow keep arriving.
        return true;
    }
}
