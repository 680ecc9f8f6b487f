/*
 * ThumbnailView subclass whose constructors both inflate the toon list thumbnail layout, add it as
 * a child and point mThumbnail at its image. This lets the inherited setThumbnail work right after
 * construction.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import jp.quatenex.webtoon.android.R;

public class ToonThumbnailView extends ThumbnailView {
	public ToonThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initToonThumbnail();
	}
	
	public ToonThumbnailView(Context context) {
		super(context);
		
		initToonThumbnail();
	}
	
	private void initToonThumbnail() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without attaching and then calling addView gives the root layout params
		// generated by this LinearLayout.
		mThumbView = inflater.inflate(R.layout.toon_list_thumbnail, this,  false);
		addView(mThumbView);
		// The lookup is scoped to the inflated view, not the whole parent tree.
		mThumbnail = (ImageView) mThumbView.findViewById(R.id.ThumbImageView);
	}
}
