/*
 * Caches the views of one toon list row, found by id once when ToonListAdapter inflates the row.
 * It writes thumbnail, title, subtitle, star score, painter and the update icon into them. No
 * setter checks for null, so the layout must hold each view that a called setter uses.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.StarScoreView;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;

public class ToonListItemViewWrapper {
    /**
     * These fields are package-private, so other classes in this package can reach the views
     * directly.
     */
    View mView;
    ToonThumbnailView mThumbnail;
    TextView mTitle;
    TextView mSubTitleTextView;
    StarScoreView mStarScoreView;
    TextView mStarScoreTextView;
    TextView mPainterTextView;

    private ImageView mUpdateIV;

    public ToonListItemViewWrapper(View base) {
        mView = base;
        mThumbnail = (ToonThumbnailView) mView.findViewById(R.id.ToonThumbnailView);
        mTitle = (TextView) mView.findViewById(R.id.ToonTitleTextView);
        mSubTitleTextView = (TextView) mView.findViewById(R.id.ToonSubTitleTextView);
        mStarScoreView = (StarScoreView) mView.findViewById(R.id.StarScoreView);
        mStarScoreTextView = (TextView) mView.findViewById(R.id.StarScoreTextView);
        mPainterTextView = (TextView) mView.findViewById(R.id.PainterTextView);
        mUpdateIV = (ImageView) mView.findViewById(R.id.UpdateImageView);
    }

    /**
     * The score must not be null, because Double.isNaN unboxes it, and NaN becomes 0. Rounding
     * before setScore keeps the stars equal to the text: 4.26 gives 4.3 to both.
     */
    public void setStarScore(Double score) {
        if (Double.isNaN(score)) {
            score = 0.0d;
        }

        String scoreString = String.format("%.1f", score);
        // 파싱용 문자열은 로캘과 무관하게 소수점으로 '.' 을 사용한다.
        mStarScoreView.setScore(Double.valueOf(String.format(Locale.US, "%.1f", score)));
        mStarScoreTextView.setText(scoreString);
    }

    public void setThumbnail(Bitmap bm) {
        mThumbnail.setThumbnail(bm);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleTextView.setText(subTitle);
    }

    public void setPainter(String painter) {
        mPainterTextView.setText(painter);
    }

    /**
     * Hiding uses GONE, so the icon frees its space in the row.
     */
    public void setUpdateIconVisible(boolean aIsVisible) {
        if (aIsVisible == false) {
            mUpdateIV.setVisibility(View.GONE);
        } else {
            mUpdateIV.setVisibility(View.VISIBLE);
        }
    }

}
