/*
 * Lets the user pinch-zoom the image. A ScaleGestureDetector receives every touch, and its
 * listener scales the shared imageMatrix around the pinch's focus point. On the first scale it
 * switches the view to matrix scaling. Events with two or more fingers are consumed here, while
 * single-finger events still reach ImageView's own handling.
 */
package com.mirevel.wallpapers;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image the user zooms with two fingers.
 */
public class TouchImageView extends ImageView {

    /**
     * Holds the zoom built up over all gestures; each onScale multiplies into it rather than
     * starting again.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The current scale type is still one that fits the image, so the zoom
                        // starts from the matrix that type drew with; without the copy the image
                        // would jump to an unscaled identity matrix.
                        if (getScaleType() != ScaleType.MATRIX) {
                            imageMatrix.set(getImageMatrix());
                            setScaleType(ScaleType.MATRIX);
                        }
                        // Returning true makes each factor relative to the previous event, so
                        // factors compound: 1.1 then 1.1 gives 1.21. The focus point stays fixed
                        // on screen.
                        imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(imageMatrix);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The || short-circuits, so ImageView never sees multi-finger events; a single finger goes
        // to it as usual.
        return event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
