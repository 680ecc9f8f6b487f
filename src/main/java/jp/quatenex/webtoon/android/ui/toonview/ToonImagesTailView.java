/*
 * Footer view shown after the toon images, inflated from its own layout. setVisiblityFlag controls
 * its visibility: true shows it, and false hides it as GONE. While the flag is false, ordinary
 * setVisibility calls are ignored.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.quatenex.webtoon.android.R;

/**
 * ToonImagesViewの表示の最後に表示されるView。
 */
public class ToonImagesTailView extends LinearLayout {
	
	/** 外部からVisibilityの設定を行うフラグ */
	private boolean isSetVisible = true;
	
	public ToonImagesTailView(Context context) {
		super(context);
		createView(context);
	}

	public ToonImagesTailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView(context);
	}
	
	private void createView(Context context) {
		initializeLayout();
	}
	
	private void initializeLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true, so the layout's contents become children of this view.
		inflater.inflate(R.layout.toon_images_tail_view, this, true);
	}
	
	public void setVisiblityFlag(boolean visibleityFlag) {
		isSetVisible = visibleityFlag;
		
		if (isSetVisible) {
			// Calls super directly so the flag check in the override below is bypassed.
			super.setVisibility(View.VISIBLE);
		} else {
			super.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Calls made while the flag is false are dropped, not deferred; setting the flag to true
		// later forces VISIBLE rather than restoring them.
		if (isSetVisible) {
			super.setVisibility(visibility);
		}
	}
}
