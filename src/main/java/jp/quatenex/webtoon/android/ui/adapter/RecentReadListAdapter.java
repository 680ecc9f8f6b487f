/*
 * Lists recently read titles with thumbnail, title, episode number and days since reading. Delete
 * ticks come from MyWebtoonListAdapter, with the item id as the delete id. Thumbnails are read
 * synchronously from the ToonThumbnail file cache while binding. updateThumbnail sets a bitmap
 * that arrives later on a visible row whose item id still matches.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.RecentReadViewWrapper;
import jp.quatenex.webtoon.android.ui.data.RecentReadItem;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class RecentReadListAdapter extends MyWebtoonListAdapter<RecentReadItem> {

	private static final String TAG = "RecentReadListAdapter";
	/**
	 * Largest day count shown.
	 */
	private static final int MAX_LAPSE_OF_TIME_DAY = 999;
	
	public RecentReadListAdapter(Context context, ArrayList<RecentReadItem> seriesList) {
		super(context, R.layout.recent_read_list_item, seriesList);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View result = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.recent_read_list_item, null);
			if (null == convertView) {
				return result;
			}
			RecentReadViewWrapper wrapper = new RecentReadViewWrapper(convertView);
			convertView.setTag(wrapper);
		}
		
		// Binding comes first, then super.getView attaches this adapter as the row's check
		// listener.
		fillContent((RecentReadViewWrapper) convertView.getTag(), pos);
		result = super.getView(pos, convertView, parent);
		return result;
	}
	
	private void fillContent(RecentReadViewWrapper wrapper, int position) {
		if (null != wrapper) {
			RecentReadItem item = getItem(position);
			
			wrapper.setPostion(position);
			wrapper.setEditMode(getEditMode());

			// Check state is restored from the stored ids only in edit mode.
			if (getEditMode()) {
				if (isContainDeleteList(Integer.valueOf(item.getId()))) {
					wrapper.setChecked(true);
				} else {
					wrapper.setChecked(false);
				}
			}

			String path = null;
			
			// return thumbnail from file cache.
			path = ToonThumbnail.getInstance().findCachedBitmap(item.getId());
			if (path == null) {
				wrapper.setThumbnail(null);
			} else {
				Bitmap bitmap = null;
				bitmap = ToonThumbnail.getInstance().loadCachedBitmap(path);
				if (bitmap == null) {
					wrapper.setThumbnail(null);
				} else {
					wrapper.setThumbnail(bitmap);
				}
			}

			wrapper.setTitle(item.getTitle());
			wrapper.setContentNo(item.getSequence());
			int day = getLapseOfTimeDay(item.getReadTime());
			wrapper.setLapseOfTimeDay(day);
		}
	}

	/**
	 * Sets the read time to the current hour and zeroes minutes and seconds on both dates, so the
	 * gap is close to a whole number of days whatever the time of reading. For example, a read
	 * yesterday at 09:40 with now at 15:20 makes both dates 15:00, giving about 1 day. The
	 * fractional day count goes through Utility.roundUp and is capped at 999.
	 */
	private int getLapseOfTimeDay(long readTime) {
		Date curDate = new Date();
		curDate.setMinutes(0);
		curDate.setSeconds(0);
		Date readDate = new Date(readTime);
		readDate.setHours(curDate.getHours());
		readDate.setMinutes(0);
		readDate.setSeconds(0);
		
		int day = Utility.roundUp((curDate.getTime() - readDate.getTime()) / (24d * 3600 * 1000));
		if (MAX_LAPSE_OF_TIME_DAY < day) {
			day = MAX_LAPSE_OF_TIME_DAY;
		}
		return day;
	}
	
	@Override
	protected int getDeleteId(RecentReadItem item) {
		return (Integer.valueOf(item.getId()));
	}
	
	public void updateThumbnail(String key, int pos, Bitmap bitmap) {
		View view = getViewAt(pos);
		if (view == null) {
			return;
		}
		
		RecentReadItem item = getItem(pos);
		if (item == null) {
			return;
		}
		String itemKey = item.getId();
		// A null id or a different id means the row now shows another item, so the bitmap is
		// dropped.
		if (itemKey == null || itemKey.compareTo(key) != 0) {
			// the view at this position now shows a different item
			return;
		}
		
		Object obj = view.getTag();
		if (obj != null && obj instanceof RecentReadViewWrapper) {
			RecentReadViewWrapper wrapper = (RecentReadViewWrapper)obj;
			wrapper.setThumbnail(bitmap);
		} else {
			DebugMsg.e(TAG, "error~~~~" + obj);
		}
	}
	
}
