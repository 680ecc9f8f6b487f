/*
 * Holds the views of one content list row, each looked up once by id, and writes title, star
 * score, update date, state text, dim and highlight into them. The setters do no null checks, so
 * the layout must contain each view a called setter uses, or that call throws
 * NullPointerException.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.ContentThumbnailView;
import jp.quatenex.webtoon.android.ui.customview.StarScoreView;

public class ContentListItemViewWrapper {
    private View mView;
    private ContentThumbnailView mThumbnail;
    private TextView mTitleTextView;
    private StarScoreView mStarScoreView;
    private TextView mStarScoreTextView;
    private TextView mUpdateDateTextView;
    private TextView mStateTextView;

    public ContentListItemViewWrapper(View view) {
        mView = view;
        mThumbnail = (ContentThumbnailView) view.findViewById(R.id.ContentThumbnailView);
        mTitleTextView = (TextView) view.findViewById(R.id.ContentTitleText);
        mStarScoreView = (StarScoreView) view.findViewById(R.id.ContentStarScoreView);
        mStarScoreTextView = (TextView) view.findViewById(R.id.StarScoreTextView);
        mUpdateDateTextView = (TextView) view.findViewById(R.id.ContentUpdateDateText);
        mStateTextView = (TextView) view.findViewById(R.id.StateText);
    }

    public TextView getmTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Highlight paints a solid R.color.list_selected background. Turning it off restores the
     * R.drawable.selector_list_item background.
     */
    public void setHilight(boolean hiLight) {
        if (hiLight) {
            mView.setBackgroundColor(mView.getResources().getColor(R.color.list_selected));
        } else {
            mView.setBackgroundResource(R.drawable.selector_list_item);
        }
    }

    public void setStateText(String text) {
        mStateTextView.setText(text);
    }

    /**
     * Takes a color resource id, which is resolved here through the row's resources.
     */
    public void setStateTextColor(int resId) {
        mStateTextView.setTextColor(mView.getResources().getColor(resId));
    }

    public void setThumbnail(Bitmap bm) {
        mThumbnail.setThumbnail(bm);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * NaN becomes 0 so it never reaches the views. The text rounds to one decimal in the default
     * locale, so 3.46 shows as 3.5 and the separator may be a comma.
     */
    public void setStarScore(double score) {
        if (Double.isNaN(score)) {
            score = 0;
        }

        mStarScoreView.setScore(score);
        String scoreString = String.format("%.1f", score);
        mStarScoreTextView.setText(scoreString);
    }

    public void setUpdateDate(String date) {
        mUpdateDateTextView.setText(date);
    }

    /**
     * Dim shows the thumbnail's overlay image, and undimmed sets the overlay to GONE.
     */
    public void setDim(boolean isDim) {
        if (isDim) {
            mThumbnail.setDimImageVisibility(View.VISIBLE);
        } else {
            mThumbnail.setDimImageVisibility(View.GONE);
        }
    }

}
