/*
 * Binds each temporarily saved webtoon to a row showing its cached thumbnail, title, painter and,
 * in edit mode, a check state. getView inflates temp_save_list_item, or reuses a recycled row's
 * TempSaveToonListItemViewWrapper from its tag. It fills the row and hands it to the base class
 * getView. Items enter the delete list by their id parsed as an int. updateThumbnail sets a later
 * bitmap only on a row still showing the matching id.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.TempSaveToonListItemViewWrapper;
import jp.quatenex.webtoon.android.ui.data.MyWebtoonListItem;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class TempSaveToonListAdapter extends MyWebtoonListAdapter<MyWebtoonListItem> {
	private static final String TAG = "TempSaveToonListAdapter";

	public TempSaveToonListAdapter(Context context, ArrayList<MyWebtoonListItem> RecentReadList) {
		super(context, R.layout.recent_read_list_item, RecentReadList);
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		View v = null;
		TempSaveToonListItemViewWrapper wrapper = null;

		if (null == row) {
			v = View.inflate(getContext(), R.layout.temp_save_list_item, null);
			if (null == v) {
				return v;
			}
			wrapper = new TempSaveToonListItemViewWrapper(v);
			v.setTag(wrapper);
		}
		else {
			v = row;
			wrapper = (TempSaveToonListItemViewWrapper) v.getTag();
		}

		fillContent(wrapper, pos);
		v = super.getView(pos, v, parent);
		return v;
	}

	private void fillContent(TempSaveToonListItemViewWrapper wrapper, int pos) {
		if (null == wrapper) {
			return;
		}
		MyWebtoonListItem item = getItem(pos);

		wrapper.setPostion(pos);
		wrapper.setEditMode(getEditMode());
		// Both states are set so a recycled row drops the previous item's check.
		if (getEditMode()) {
			if (isContainDeleteList(Integer.valueOf(item.getId()))) {
				wrapper.setChecked(true);
			}
			else {
				wrapper.setChecked(false);
			}
		}

		final String id = item.getId();
		final ToonThumbnail thumbnails = ToonThumbnail.getInstance();
		final String filePath = thumbnails.findCachedBitmap(id);
		// A missing cache file or a failed load clears the thumbnail and logs a warning with the
		// position, so a recycled row shows no stale image.
		if (null == filePath) {
			DebugMsg.w(TAG, "filePath is null. pos=" + pos);
			wrapper.setThumbnail(null);
		}
		else {
			final Bitmap bm = thumbnails.loadCachedBitmap(filePath);
			if (null == bm) {
				DebugMsg.w(TAG, "bm is null. pos=" + pos + ", filePath=" + filePath);
				wrapper.setThumbnail(null);
			}
			else {
				wrapper.setThumbnail(bm);
			}
		}

		wrapper.setTitle(item.getTitle());
		wrapper.setPainter(item.getPainter());
	}

	@Override
	protected int getDeleteId(MyWebtoonListItem item) {
		// A non-numeric id throws NumberFormatException here and in fillContent's edit-mode check.
		return Integer.valueOf(item.getId());
	}

	/**
	 * Applies bitmap only when the base class has a view at pos whose item id equals titleId; a
	 * tag of another type is logged instead.
	 */
	public void updateThumbnail(String titleId, int pos, Bitmap bitmap) {
		View v = getViewAt(pos);
		if (null != v) {
			final String id = getItem(pos).getId();
			if (null != id && 0 == id.compareTo(titleId)) {
				Object t = v.getTag();
				if ((null != t) && (t instanceof TempSaveToonListItemViewWrapper)) {
					TempSaveToonListItemViewWrapper wrapper = (TempSaveToonListItemViewWrapper) t;
					wrapper.setThumbnail(bitmap);
				}
				else {
					DebugMsg.e(TAG, "error~~~~" + t);
				}
			}
		}
	}
}
