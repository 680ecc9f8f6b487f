/*
 * Fills a recently read row with thumbnail, title, content number and an elapsed-day count, on top
 * of the checkbox handling of DeleteListItemWrapper. Each setter skips any view the layout lacks.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;

public class RecentReadViewWrapper extends DeleteListItemWrapper {

    private ToonThumbnailView mThumb;
    private TextView mTitleText;
    private TextView mContentIndexText;
    private TextView mLapseOfTimeText;

    public RecentReadViewWrapper(View v) {
        super(v);

        mThumb = (ToonThumbnailView) v.findViewById(R.id.ToonThumbnailView);
        mTitleText = (TextView) v.findViewById(R.id.ToonTitleTextView);
        mContentIndexText = (TextView) v.findViewById(R.id.ContentIndexTextView);
        mLapseOfTimeText = (TextView) v.findViewById(R.id.LapseOfTimeTextView);
    }

    public void setThumbnail(Bitmap bm) {
        if (mThumb != null) {
            mThumb.setThumbnail(bm);
        }
    }

    public void setTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    public void setContentNo(int no) {
        if (mContentIndexText != null) {
            // The number sits between the R.string.jae and R.string.hoe texts with no spaces
            // added. For example, 12 gives the jae text, then 12, then the hoe text.
            mContentIndexText.setText(mView.getResources().getString(R.string.jae) + no + mView.getResources().getString(R.string.hoe));
        }
    }

    public void setLapseOfTimeDay(int dayCount) {
        if (mLapseOfTimeText != null) {
            // Zero shows R.string.today. Any other count, negative included, is formatted into
            // R.string.lapse_of_time_fmt.
            if (dayCount == 0) {
                mLapseOfTimeText.setText(mView.getResources().getString(R.string.today));
            } else {
                mLapseOfTimeText.setText(String.format(mView.getResources().getString(R.string.lapse_of_time_fmt), dayCount));
            }
        }
    }
}
