/*
 * Fills a subscription row with thumbnail, title, update image and either an update text or a
 * completion label. Checkbox edit mode comes from DeleteListItemWrapper.
 */
package jp.quatenex.webtoon.android.ui.adapter.wrapper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.customview.ToonThumbnailView;

public class SubscribeViewWrapper extends DeleteListItemWrapper {

    private ToonThumbnailView mThumb;
    private TextView mTitle;
    private ImageView mUpdateImage;
    private TextView mUpdateText;
    private TextView mCompleteText;

    public SubscribeViewWrapper(View v) {
        super(v);

        mThumb = (ToonThumbnailView) v.findViewById(R.id.ToonThumbnailView);
        mTitle = (TextView) v.findViewById(R.id.ToonTitleTextView);
        mUpdateImage = (ImageView) v.findViewById(R.id.UpdateImageView);
        mUpdateText = (TextView) v.findViewById(R.id.UpdateTextView);
        mCompleteText = (TextView) v.findViewById(R.id.CompleteTextView);
    }

    public void setThumbnail(Bitmap bm) {
        if (mThumb != null) {
            mThumb.setThumbnail(bm);
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setUpdateImageVisibility(int visibility) {
        if (mUpdateImage != null) {
            mUpdateImage.setVisibility(visibility);
        }
    }

    /**
     * The update text and the completion label share one slot. Each setter shows one and sets the
     * other to GONE, so the last call wins.
     */
    public void setUpdateText(String text) {
        if (mUpdateText != null) {
            mCompleteText.setVisibility(View.GONE);
            mUpdateText.setVisibility(View.VISIBLE);
            mUpdateText.setText(text);
        }
    }

    public void setCompleteText() {
        if (mUpdateText != null) {
            mUpdateText.setVisibility(View.GONE);
            mCompleteText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edit mode also narrows the title's maximum width from 240 to 190. setMaxWidth takes pixels,
     * so these widths do not scale with screen density.
     */
    @Override
    public void setEditMode(boolean isEdit) {
        super.setEditMode(isEdit);

        if (isEdit) {
            mTitle.setMaxWidth(190);
        } else {
            mTitle.setMaxWidth(240);
        }
    }

}
