/*
 * Fills a temporarily saved content row with thumbnail, title and expiry text, plus the checkbox
 * edit mode of DeleteListItemWrapper. Each setter skips any view the layout lacks.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.ContentThumbnailView;

public class TempSaveContentListItemViewWrapper extends DeleteListItemWrapper {
    private ContentThumbnailView mThumbnailView;
    private TextView mTitleTextView;
    private TextView mExpiredTimeTextView;

    public TempSaveContentListItemViewWrapper(View v) {
        super(v);
        mThumbnailView = (ContentThumbnailView) v.findViewById(R.id.ContentThumbnailView);
        mTitleTextView = (TextView) v.findViewById(R.id.ContentTitleTextView);
        mExpiredTimeTextView = (TextView) v.findViewById(R.id.ExpiredTimeTextView);
    }

    public void setThumbnail(Bitmap thumb) {
        if (mThumbnailView != null) {
            mThumbnailView.setThumbnail(thumb);
        }
    }

    public TextView getmTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Replaces the title view reference, so later setTitle calls write to the new view instead of
     * the one found in the layout.
     */
    public void setmTitleTextView(TextView mTitleTextView) {
        this.mTitleTextView = mTitleTextView;
    }

    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setExpiredTimeText(String text) {
        if (mExpiredTimeTextView != null) {
            mExpiredTimeTextView.setText(text);
        }
    }

    /**
     * Takes a resolved color value, not a resource id as
     * ContentListItemViewWrapper.setStateTextColor does.
     */
    public void setExpiredTimeTextColor(int color) {
        if (mExpiredTimeTextView != null) {
            mExpiredTimeTextView.setTextColor(color);
        }
    }

    /**
     * True shows the thumbnail's dim overlay, and false sets it to GONE.
     */
    public void setDim(boolean isRead) {
        if (mThumbnailView != null) {
            if (isRead) {
                mThumbnailView.setDimImageVisibility(View.VISIBLE);
            } else {
                mThumbnailView.setDimImageVisibility(View.GONE);
            }
        }
    }

}
