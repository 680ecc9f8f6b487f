/*
 * Thumbnail view that inflates its own layout. It fills the inherited thumbnail image from that
 * layout and adds a dim overlay image that callers can show or hide.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import jp.quatenex.webtoon.android.R;

/**
 * 각각의 컨텐츠 썸네일 뷰클래스
 */
public class ContentThumbnailView extends ThumbnailView
{

    /**
     * Overlay image drawn over the thumbnail. It is null if the inflated layout has no
     * DimImageView.
     */
    private ImageView   mDimImage;

    public ContentThumbnailView(Context a_oContext, AttributeSet a_oAttrs)
    {
        super(a_oContext, a_oAttrs);
        initContentThumbnail();
    }

    public ContentThumbnailView(Context a_oContext)
    {
        super(a_oContext);
        initContentThumbnail();
    }

    private void initContentThumbnail()
    {
        // 인플레이터 설정.

        LayoutInflater oInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // a child of this view.
        mThumbView = oInflater.inflate(R.layout.content_list_thumbnail, this, false);
        addView(mThumbView);
        
        // mThumbnail is the inherited field, filled here from the inflated layout.
        mThumbnail = (ImageView) mThumbView.findViewById(R.id.ThumbImageView);
        mDimImage = (ImageView) mThumbView.findViewById(R.id.DimImageView);
    }

    public void setDimImageVisibility(int visiblity)
    {
        // The guard skips the call when the overlay was not found in the layout.
        if (mDimImage != null)
        {
            mDimImage.setVisibility(visiblity);
        }
    }

}
