// Stand-in for a pinch-to-zoom touch handler of an ImageView (obfuscated com.b.a.b): one finger drags the picture, two fingers zoom it.
package com.b.a;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class b implements View.OnTouchListener {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private ImageView image;
    private float fittedScale, lastX, lastY;

    public b(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                // Never smaller than the picture as it was fitted.
                float factor = Math.max(detector.getScaleFactor(), fittedScale / values[Matrix.MSCALE_X]);
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                image.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        image = (ImageView) view;
        // A new picture is shown with its own scale type; zooming starts from it as shown.
        if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(image.getImageMatrix());
            matrix.getValues(values);
            fittedScale = values[Matrix.MSCALE_X];
            image.setScaleType(ImageView.ScaleType.MATRIX);
            image.setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        int last = event.getPointerCount() - 1;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
            last = event.getActionIndex() == last ? last - 1 : last;
        float x = event.getX(last), y = event.getY(last);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            image.setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
