// Stand-in for SimpleCropView's CropImageView: crops the largest centred area at the chosen ratio.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    /**
     * Fewer modes than the library's CropMode, which also offers FIT_IMAGE, CIRCLE and CUSTOM.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS, guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE, handleColor = Color.WHITE, guideColor = Color.WHITE;
    private boolean touching;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /**
     * Decodes on the calling thread and calls back before returning, unlike the library, which
     * loads in the background.
     */
    public void startLoad(Uri uri, LoadCallback callback) {
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            callback.onError();
            return;
        }
        source = bitmap;
        setImageBitmap(bitmap);
        callback.onSuccess();
    }

    public Bitmap getCroppedBitmap() {
        if (source == null)
            return null;
        RectF r = crop(new RectF(0, 0, source.getWidth(), source.getHeight()));
        return Bitmap.createBitmap(source, Math.round(r.left), Math.round(r.top),
                Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
    }

    // The largest area at the mode's ratio centred in bounds; all of it for FREE.
    private RectF crop(RectF bounds) {
        if (cropMode == CropMode.FREE)
            return new RectF(bounds);
        float w = bounds.width(), h = w * cropMode.h / cropMode.w;
        if (h > bounds.height()) {
            h = bounds.height();
            w = h * cropMode.w / cropMode.h;
        }
        float left = bounds.centerX() - w / 2, top = bounds.centerY() - h / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null)
            return;
        RectF shown = new RectF(0, 0, source.getWidth(), source.getHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        RectF frame = crop(shown);
        paint.setStrokeWidth(2);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            float r = 8 * getResources().getDisplayMetrics().density;
            paint.setColor(handleColor);
            paint.setStyle(Paint.Style.FILL);
            for (float x : new float[]{frame.left, frame.right})
                for (float y : new float[]{frame.top, frame.bottom})
                    canvas.drawCircle(x, y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch here only shows or hides SHOW_ON_TOUCH handles and guides; unlike the library, the
        // frame cannot be dragged or resized, so the crop is always the centred area.
        int action = event.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }
}
