package jp.quatenex.webtoon.android.ui.exwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;

/**
 * A vertical wheel. The adapter's items are stacked top to bottom one pitch (item height plus
 * spacing) apart, and the item at the vertical centre is the selection. Dragging scrolls the
 * wheel; on release it flings or settles so that the nearest item sits at the centre, and then
 * onItemSelected is called when that item differs from the one reported last. Every item is taken
 * to be as tall as the first one laid out. Attributes: android:spacing, gravity (horizontal part),
 * unselectedAlpha and animationDuration (ms of a settle or an animated setSelection).
 */
public class ExpandGalleryVertical extends ExpandAdapterView<ExpandSpinnerAdapter> {
    private static final int INVALID_POSITION = -1;
    // Delay between two animation frames, in ms.
    private static final int FRAME_DELAY = 16;

    private ExpandSpinnerAdapter mAdapter;
    private int mGravity;
    private int mSpacing;
    private float mUnselectedAlpha;
    private int mAnimationDuration;

    // Height of one item plus mSpacing. 0 until the first item is measured.
    private int mPitch = 0;
    // Scroll offset in pixels. Position p is at the centre when mScrollY == p * mPitch.
    private int mScrollY = 0;
    // Position that is at the centre, or that the running animation ends on.
    private int mSelectedPosition = 0;
    // Position last given to onItemSelected.
    private int mReportedPosition = INVALID_POSITION;

    // Children by adapter position, and views kept for reuse as convertView.
    private final SparseArray<View> mActiveViews = new SparseArray<View>();
    private final ArrayList<View> mScrapViews = new ArrayList<View>();

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private int mLastMotionY;
    private boolean mTouching = false;

    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollY = mScroller.getCurrY();
                layoutChildren();
                invalidate();
                postDelayed(this, FRAME_DELAY);
            } else {
                mScrollY = mSelectedPosition * mPitch;
                layoutChildren();
                invalidate();
                reportSelection();
            }
        }
    };

    // Posted from onLayout, so the listener does not run inside a layout pass.
    private final Runnable mReportRunnable = new Runnable() {
        public void run() {
            reportSelection();
        }
    };

    public ExpandGalleryVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandGalleryVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery1, defStyle, 0);
        mGravity = a.getInt(R.styleable.Gallery1_android_gravity, Gravity.CENTER_HORIZONTAL);
        mSpacing = a.getDimensionPixelOffset(R.styleable.Gallery1_android_spacing, 0);
        mUnselectedAlpha = a.getFloat(R.styleable.Gallery1_android_unselectedAlpha, 0.5f);
        mAnimationDuration = a.getInt(R.styleable.Gallery1_android_animationDuration, 400);
        a.recycle();

        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setAdapter(ExpandSpinnerAdapter adapter) {
        stopScroll();
        removeAllViewsInLayout();
        mActiveViews.clear();
        mScrapViews.clear();
        mAdapter = adapter;
        mPitch = 0;
        mScrollY = 0;
        mSelectedPosition = 0;
        mReportedPosition = INVALID_POSITION;
        requestLayout();
        invalidate();
    }

    /**
     * Puts the item at position in the centre at once. onItemSelected follows after the next
     * layout.
     */
    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Puts the item at position in the centre, scrolling there over animationDuration ms when
     * animate is true. onItemSelected follows when it has arrived.
     */
    public void setSelection(int position, boolean animate) {
        if (animate && mPitch > 0) {
            startScrollTo(position * mPitch);
        } else {
            stopScroll();
            mSelectedPosition = position;
            mScrollY = position * mPitch;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Horizontal placement of the items (Gravity.LEFT, RIGHT or CENTER_HORIZONTAL).
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        requestLayout();
    }

    /**
     * Pixels between two items.
     */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        // The pitch is measured again on the next layout.
        mPitch = 0;
        requestLayout();
    }

    /**
     * Alpha of the items that are not at the centre.
     */
    public void setUnselectedAlpha(float unselectedAlpha) {
        mUnselectedAlpha = unselectedAlpha;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = 0;
        int childHeight = 0;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            View child = mActiveViews.get(mSelectedPosition);
            if (child == null) {
                child = mAdapter.getView(mSelectedPosition, takeScrapView(), this);
                mScrapViews.add(child);
            }
            measureItem(child, widthMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }
        // Without a fixed size the wheel shows three items.
        int width = resolveSize(childWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(childHeight * 3 + mSpacing * 2 + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        removeCallbacks(mReportRunnable);
        post(mReportRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The items only show text; every touch scrolls the wheel.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0 || mPitch == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int y = (int) ev.getY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                mTouching = true;
                mLastMotionY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings the later items to the centre.
                mScrollY = Math.max(0, Math.min(getMaxScrollY(), mScrollY + mLastMotionY - y));
                mLastMotionY = y;
                layoutChildren();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mTouching = false;
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final int velocity = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    fling(-velocity);
                } else {
                    startScrollTo(getCenterPosition() * mPitch);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                startScrollTo(getCenterPosition() * mPitch);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private int getMaxScrollY() {
        return (mAdapter.getCount() - 1) * mPitch;
    }

    /**
     * Position of the item nearest to the centre at the current scroll offset.
     */
    private int getCenterPosition() {
        int position = Math.round((float) mScrollY / mPitch);
        return Math.max(0, Math.min(mAdapter.getCount() - 1, position));
    }

    private void stopScroll() {
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
    }

    /**
     * Flings with velocity (pixels per second, positive towards later items) and stops exactly on
     * the item nearest to where the fling would end.
     */
    private void fling(int velocity) {
        stopScroll();
        mScroller.fling(0, mScrollY, 0, velocity, 0, 0, 0, getMaxScrollY());
        mSelectedPosition = Math.round((float) mScroller.getFinalY() / mPitch);
        mScroller.setFinalY(mSelectedPosition * mPitch);
        postDelayed(mScrollRunnable, FRAME_DELAY);
    }

    private void startScrollTo(int targetY) {
        stopScroll();
        mSelectedPosition = targetY / mPitch;
        if (targetY == mScrollY) {
            layoutChildren();
            invalidate();
            reportSelection();
            return;
        }
        mScroller.startScroll(0, mScrollY, 0, targetY - mScrollY, mAnimationDuration);
        postDelayed(mScrollRunnable, FRAME_DELAY);
    }

    private void reportSelection() {
        if (mTouching || !mScroller.isFinished() || mAdapter == null || mAdapter.getCount() == 0
                || mSelectedPosition == mReportedPosition) {
            return;
        }
        mReportedPosition = mSelectedPosition;
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, mActiveViews.get(mSelectedPosition), mSelectedPosition,
                    mAdapter.getItemId(mSelectedPosition));
        }
    }

    private View takeScrapView() {
        return mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
    }

    private void measureItem(View child, int parentWidthMeasureSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                0, lp.height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Returns the child for position, taking it from the adapter when it is not a child yet.
     */
    private View obtainChild(int position) {
        View child = mActiveViews.get(position);
        if (child == null) {
            child = mAdapter.getView(position, takeScrapView(), this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, lp, true);
            mActiveViews.put(position, child);
        }
        measureItem(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        return child;
    }

    /**
     * Makes children of the items that are visible at mScrollY and places them.
     */
    private void layoutChildren() {
        final int count = (mAdapter == null) ? 0 : mAdapter.getCount();
        if (count == 0) {
            removeAllViewsInLayout();
            mActiveViews.clear();
            return;
        }

        if (mPitch == 0) {
            mPitch = Math.max(1, obtainChild(mSelectedPosition).getMeasuredHeight() + mSpacing);
            mScrollY = mSelectedPosition * mPitch;
        }

        final int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // One extra item on each side covers items taller than the pitch's share.
        final int first = Math.max(0, (mScrollY - centerY) / mPitch - 1);
        final int last = Math.min(count - 1, (mScrollY + getHeight() - centerY) / mPitch + 1);

        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int position = mActiveViews.keyAt(i);
            if (position < first || last < position) {
                View child = mActiveViews.valueAt(i);
                mActiveViews.removeAt(i);
                removeViewInLayout(child);
                mScrapViews.add(child);
            }
        }

        final int center = getCenterPosition();
        for (int position = first; position <= last; position++) {
            View child = obtainChild(position);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int top = centerY + position * mPitch - mScrollY - h / 2;
            int left;
            switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    left = getWidth() - getPaddingRight() - w;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
                    break;
                default:
                    left = getPaddingLeft();
                    break;
            }
            child.layout(left, top, left + w, top + h);
            child.setAlpha(position == center ? 1.0f : mUnselectedAlpha);
        }
    }
}
