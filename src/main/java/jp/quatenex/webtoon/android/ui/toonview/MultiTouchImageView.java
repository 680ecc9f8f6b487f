package jp.quatenex.webtoon.android.ui.toonview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that shows its image through a matrix, scaled to fit its width, and takes all touches.
 * One finger is reported to the drag hooks (and pans sideways while zoomed in); two fingers
 * pinch-zoom around their midpoint between fit-to-width and MAX_ZOOM times that. After a pinch the
 * hooks stay quiet until the next first finger goes down.
 */
public class MultiTouchImageView extends ImageView {
    // Largest zoom, relative to fit-to-width.
    private static final float MAX_ZOOM = 3.0f;

    // Current zoom relative to fit-to-width (1 = fit).
    private float mZoom = 1.0f;
    // Image offset on screen, in view pixels.
    private float mTransX = 0;
    private float mTransY = 0;

    private boolean mDragging = false;
    private boolean mPinching = false;
    private float mLastX;
    private float mPinchDistance;
    private final float[] mMatrixValues = new float[9];

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * First finger went down (ACTION_DOWN).
     */
    public void onDragStart(MotionEvent me) {
    }

    /**
     * The finger moved (ACTION_MOVE with one finger, no pinch since the down).
     */
    public void onDrag(MotionEvent me) {
    }

    /**
     * The finger went up (ACTION_UP, no pinch since the down).
     */
    public void onDragEnd(MotionEvent me) {
    }

    /**
     * The image's scale on screen: view pixels per image pixel, from the image matrix. This hides
     * View's scaleY property, which this view leaves at 1; ToonImagesView turns finger moves into
     * image pixels with it.
     */
    @Override
    public float getScaleY() {
        getImageMatrix().getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_Y];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                mPinching = false;
                mLastX = me.getX();
                onDragStart(me);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (me.getPointerCount() == 2) {
                    mDragging = false;
                    mPinching = true;
                    mPinchDistance = distance(me);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPinching) {
                    if (me.getPointerCount() >= 2) {
                        float d = distance(me);
                        if (mPinchDistance > 0) {
                            zoomBy(d / mPinchDistance,
                                    (me.getX(0) + me.getX(1)) / 2, (me.getY(0) + me.getY(1)) / 2);
                        }
                        mPinchDistance = d;
                    }
                } else if (mDragging) {
                    mTransX += me.getX() - mLastX;
                    mLastX = me.getX();
                    updateImageMatrix();
                    onDrag(me);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    onDragEnd(me);
                }
                mDragging = false;
                mPinching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mPinching = false;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent me) {
        float dx = me.getX(0) - me.getX(1);
        float dy = me.getY(0) - me.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Multiplies the zoom by factor, within [1, MAX_ZOOM], keeping the image point under
     * (focusX, focusY) in place.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = Math.max(1.0f, Math.min(MAX_ZOOM, mZoom * factor));
        float applied = zoom / mZoom;
        mTransX = focusX - (focusX - mTransX) * applied;
        mTransY = focusY - (focusY - mTransY) * applied;
        mZoom = zoom;
        updateImageMatrix();
    }

    /**
     * Scales the image to fit the view's width times mZoom, and keeps it covering the view: no gap
     * at the sides, and the top at the view's top when the image is not taller than the view.
     */
    private void updateImageMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        if (d == null || viewWidth == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float scale = (float) viewWidth / d.getIntrinsicWidth() * mZoom;
        float width = d.getIntrinsicWidth() * scale;
        float height = d.getIntrinsicHeight() * scale;
        mTransX = Math.min(0, Math.max(viewWidth - width, mTransX));
        if (height <= getHeight()) {
            mTransY = 0;
        } else {
            mTransY = Math.min(0, Math.max(getHeight() - height, mTransY));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(mTransX, mTransY);
        setImageMatrix(matrix);
    }
}
