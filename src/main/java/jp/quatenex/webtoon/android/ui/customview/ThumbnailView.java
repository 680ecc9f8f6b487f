/*
 * Base for thumbnail layouts. A subclass inflates its layout and assigns mThumbView and
 * mThumbnail. setThumbnail shows the given bitmap, or a placeholder drawable when the bitmap is
 * null.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.quatenex.webtoon.android.R;

public class ThumbnailView extends LinearLayout {
	protected View mThumbView;
	protected ImageView mThumbnail;
	
	protected ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected ThumbnailView(Context context) {
		super(context);
	}
	
	public void setThumbnail(Bitmap bm) {
		// Does nothing until a subclass has set mThumbnail.
		if (mThumbnail != null) {
			if (bm == null) {
				mThumbnail.setImageResource(R.drawable.no_3);
			} else {
				mThumbnail.setImageBitmap(bm);
			}
		}
	}
}
