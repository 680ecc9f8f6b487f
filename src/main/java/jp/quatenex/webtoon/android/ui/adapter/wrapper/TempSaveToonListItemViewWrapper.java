/*
 * Fills a temporarily saved toon row with thumbnail, title and painter text on top of the checkbox
 * handling of DeleteListItemWrapper, skipping any view missing from the layout.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;

public class TempSaveToonListItemViewWrapper extends DeleteListItemWrapper {

    private ToonThumbnailView mThumb;
    private TextView mTitleText;
    private TextView mPainterText;

    public TempSaveToonListItemViewWrapper(View v) {
        super(v);

        // These lookups run after super(v) has already bound SelectCheckBox and registered this
        // wrapper as its change listener.
        mThumb = (ToonThumbnailView) v.findViewById(R.id.ToonThumbnailView);
        mTitleText = (TextView) v.findViewById(R.id.ToonTitleTextView);
        mPainterText = (TextView) v.findViewById(R.id.PainterTextView);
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

    public void setPainter(String painter) {
        if (mPainterText != null) {
            mPainterText.setText(painter);
        }
    }
}
