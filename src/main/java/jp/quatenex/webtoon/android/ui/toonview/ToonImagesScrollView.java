/*
 * Wraps a ToonImagesView inflated from a layout and draws a custom scroll indicator beside it. The
 * inner view reports each scroll here. This class then resizes and moves the indicator, shows its
 * container, schedules a fade-out shortly after the last scroll, and passes the event on to its
 * own listener. Clicks on the inner view are reported again with this view as the source. Other
 * public methods pass straight through to the inner view, and the indicator is also recomputed
 * after a layout change.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.IImageListener;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class ToonImagesScrollView extends LinearLayout
    implements ToonImagesView.IOnImageScrollListener, View.OnClickListener
{
	private static final String TAG = "ToonImagesScrollView";
	/**
	 * Milliseconds the indicator stays visible after the latest scroll before its fade starts.
	 */
	private static final int TOUCH_DELAYED = 200;
	
	private ToonImagesView.IOnImageScrollListener mOnImageScrollListener;
	private OnClickListener mOnClickListener;
	private LinearLayout mScrollLayout;
	private ScrollInitRunnable mScrollInitRunnable;
	/**
	 * Indicator pixels per pixel of the image strip, recomputed in updateScrollBar.
	 */
	private float mScrollTopRatio = 0f;
	private ScrollHideRunnable mScrollHideRunnable = new ScrollHideRunnable();
	private ImageView mScrollImageView;
	private ToonImagesView mToonImagesView;
	
	public ToonImagesScrollView(Context context) {
		super(context);
		initToonImagesViewLayout();
	}

	public ToonImagesScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToonImagesViewLayout();
	}

	private void initToonImagesViewLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
		// child of this view.
		View view = inflater.inflate(R.layout.toon_images_view, this, false);
		addView(view);
		
		mToonImagesView = (ToonImagesView) findViewById(R.id.ToonImagesView);
		// This class receives the inner view's scroll and click events and passes them on to its
		// own listeners.
		mToonImagesView.setOnImageScrollListener(this);
		mToonImagesView.setOnClickListener(this);
		mScrollLayout = (LinearLayout) findViewById(R.id.ScrollLayout);
		mScrollImageView = (ImageView) findViewById(R.id.ScrollImageView);
		mScrollInitRunnable = new ScrollInitRunnable();
	}
	
	public void updateScrollBar() {
		// Holds this view's height despite the name; the indicator track spans the full height.
		int width = getHeight();
		LayoutParams params = (LayoutParams) mScrollImageView.getLayoutParams();
		// Indicator height is the visible fraction of the strip: a view height of 1000 with 500 of
		// 5000 strip pixels visible gives 100.
		params.height = (int) ((float) width * mToonImagesView.getViewRectHeight() / mToonImagesView.getImagesHeight());
		// The same scale places the indicator: ratio 1000/5000 = 0.2, so a current y of 2500 sets
		// a top margin of 500.
		mScrollTopRatio = width / (float)mToonImagesView.getImagesHeight();
		int top = (int) (mScrollTopRatio * mToonImagesView.getCurrentYpos());
		params.setMargins(0, top, 0, 0);
		mScrollImageView.setLayoutParams(params);
	}
	
	/**
	 * @see ToonImagesView#setOnImageScrollListener(ToonImagesView.IOnImageScrollListener)
	 */
	public void setOnImageScrollListener(ToonImagesView.IOnImageScrollListener onImageScrollListener) {
		mOnImageScrollListener = onImageScrollListener;
	}
	
	/**
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Posted to the UI message queue so the update runs after the current layout pass
			// returns.
			post(mScrollInitRunnable);
		}
	}

	/**
	 * @see jp.quatenex.webtoon.android.ui.toonview.ToonImagesView.IOnImageScrollListener#onImageScroll(int, int, int, int, int)
	 */
	@Override
	public void onImageScroll(int firstIndex, int visibleCount, int viewTopPos, int viewBottomPos, int maxScrollY) {
		DebugMsg.v("ToonImagesScrollView", "onImageScroll(" + viewTopPos + ", " + viewBottomPos + ", " + maxScrollY + ")");
		// The indicator is updated before the outer listener is called.
		updateScrollBar();
		visibleScrollBar();
		
		if (mOnImageScrollListener != null) {
			mOnImageScrollListener.onImageScroll(firstIndex, visibleCount, viewTopPos, viewBottomPos, maxScrollY);
		}
	}
	private void visibleScrollBar() {
		mScrollLayout.setVisibility(View.VISIBLE);
		
		// Dropping the pending hide first means steady scrolling keeps pushing the fade back, so
		// it starts 200 ms after the last event.
		mScrollLayout.removeCallbacks(mScrollHideRunnable);
		mScrollLayout.postDelayed(mScrollHideRunnable, TOUCH_DELAYED);
	}
	
	/**
	 * @see android.view.View#setOnClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		// Stores the listener instead of calling super, so it hears only clicks forwarded from the
		// inner view, with this view as the source.
		mOnClickListener = clickListener;
	}
	
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ToonImagesView :
			if (null != mOnClickListener)
				mOnClickListener.onClick(this);
			break;
		}
	}
	
	// ////////////////////////////////////////////////////////////
	// / Delegation Methods
	// ////////////////////////////////////////////////////////////
	
	/**
	 * @see ToonImagesView#setToonImages(ToonImageList)
	 */
	public void setToonImages(ToonImageList toonImages) {
		mToonImagesView.setToonImages(toonImages);
	}
	
	/**
	 * @see ToonImagesView#setImageListener(IImageListener)
	 */
	public void setImageListener(IImageListener imageListener) {
		mToonImagesView.setImageListener(imageListener);
	}

	/**
	 * @see ToonImagesView#destroyResources()
	 */
	public void destroyResources() {
		mToonImagesView.destroyResources();
	}
	
	/**
	 * @see ToonImagesView#requestAllOfToonImages()
	 */
	public void requestAllOfToonImages() {
		mToonImagesView.requestAllOfToonImages();
	}
	
	/**
	 * @see ToonImagesView#requestToonImage(int)
	 */
	public void requestToonImage(int index) {
		mToonImagesView.requestToonImage(index);
	}
	
	// ////////////////////////////////////////////////////////////
	// / Inner Classes
	// ////////////////////////////////////////////////////////////
	
	private class ScrollInitRunnable implements Runnable {
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			updateScrollBar();
		}
	};
	
	/**
	 * Fades the indicator container from fully opaque to transparent over 500 ms and leaves it
	 * INVISIBLE.
	 */
	private class ScrollHideRunnable implements Runnable {
		private static final int ANIMATION_DURATION = 500;
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			DebugMsg.i(TAG, "ScrollHideRunnable.run()");
			
			float startOffset = 1f;
			float endOffset = 0f;
			
			AnimationSet animSet = new AnimationSet(true);
			Animation animation = new AlphaAnimation(startOffset, endOffset);
			animation.setDuration(ANIMATION_DURATION);
			animSet.addAnimation(animation);
			mScrollLayout.setAnimation(animation);
			// Visibility becomes INVISIBLE at once, so the container stays hidden after the fade.
			mScrollLayout.setVisibility(View.INVISIBLE);
		}
	};
}
