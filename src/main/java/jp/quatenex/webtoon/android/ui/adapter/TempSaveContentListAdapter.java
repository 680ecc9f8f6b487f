/*
 * Lists the saved episodes of one webtoon, given by toonId, with each row showing a thumbnail, a
 * styled title, an edit-mode check state and the time left before a seven-day expiry. getView
 * inflates a row or reuses a recycled one, fillContent fills it, and the base class getView gets
 * the result. Thumbnails come from the ContentThumbnail passed in, keyed by toonId and episode
 * sequence. A loaded thumbnail is dimmed when DataController reports that episode as read. The
 * sequence is also the delete-list key, and updateThumbnail sets a bitmap later on the row still
 * showing that sequence.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.TempSaveContentListItemViewWrapper;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class TempSaveContentListAdapter extends MyWebtoonListAdapter<TempSaveContentItem> {
	private static final String TAG = "TempSaveContentListAdapter";
	private ContentThumbnail mThumbnails = null;
	private String mToonId = null;

	public TempSaveContentListAdapter(Context context, String toonId, ContentThumbnail thumbnails, ArrayList<TempSaveContentItem> TempSaveContentList) {
		super(context, R.layout.temp_save_content_list_item, TempSaveContentList);
		mToonId = toonId;
		mThumbnails = thumbnails;
	}

	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		View v = null;
		TempSaveContentListItemViewWrapper wrapper = null;

		if (null == row) {
			v = View.inflate(getContext(), R.layout.temp_save_content_list_item, null);
			if (null == v) {
				return v;
			}
			wrapper = new TempSaveContentListItemViewWrapper(v);
			v.setTag(wrapper);
		}
		else {
			v = row;
			wrapper = (TempSaveContentListItemViewWrapper) v.getTag();
		}

		fillContent(wrapper, pos);
		v = super.getView(pos, v, parent);
		return v;
	}

	private void fillContent(TempSaveContentListItemViewWrapper wrapper, int pos) {
		if (null == wrapper) {
			return;
		}
		TempSaveContentItem item = getItem(pos);
		Resources res = getContext().getResources();

		wrapper.setPostion(pos);
		wrapper.setEditMode(getEditMode());
		// Both states are set so a recycled row does not keep a previous episode's check.
		if (getEditMode()) {
			if (isContainDeleteList(item.getSequence())) {
				wrapper.setChecked(true);
			}
			else {
				wrapper.setChecked(false);
			}
		}

		// Resetting first means a recycled row shows no old image or dimming when this episode has
		// no cached thumbnail or loading fails.
		wrapper.setThumbnail(null);
		wrapper.setDim(false);
		final int sequence = item.getSequence();
		final String filePath = mThumbnails.findCachedBitmap(mToonId, sequence);
		if (null != filePath) {
			final Bitmap bm = mThumbnails.loadCachedBitmap(filePath);
			wrapper.setThumbnail(bm);

			if (null != bm) {
				// 본적 있는 컨텐츠 딤드 처리
				updateThumbnailDim(wrapper, item.getSequence());
			}
		}

		final SpannableStringBuilder sb = Utility.setTextConvertSpanable(getContext(), item.getSequence(), item.getTitle(), false);
		wrapper.getmTitleTextView().setText(sb);

		final long saveTime = item.getSaveTime();
		final long curTime = System.currentTimeMillis();
		// Time since saving; at seven days or more the row shows the expired text and colour
		// instead of a countdown.
		final long lapseOfTime = curTime - saveTime;

		// 24*60*60*1000*7 is 604800000 ms, within int range, so this int product does not overflow
		// before it is widened to long.
		final long SEVEN_DAY = 24 * 60 * 60 * 1000 * 7;

		String expireString;

		if (lapseOfTime < SEVEN_DAY) {
			// 7일 안에 있음
			final long ONE_SECOND = 1000; // 1초
			final long ONE_MINUTE = ONE_SECOND * 60; // 1분
			final long ONE_HOUR = ONE_MINUTE * 60; // 한시간
			final long ONE_DAY = ONE_HOUR * 24; // 하루

			// The remaining time is split into days, hours and minutes by division with remainder,
			// and leftover seconds are dropped. Example: saved 2 days 3 hours 30 minutes ago
			// leaves 4 days 20 hours 30 minutes, so day 4, hour 20, min 30 and the full format is
			// used.
			final int expireTime = (int) (SEVEN_DAY - lapseOfTime);
			final int day = (int) (expireTime / ONE_DAY);
			final int rdd = (int) (expireTime % ONE_DAY);
			final int hour = (int) (rdd / ONE_HOUR);
			final int rhour = (int) (rdd % ONE_HOUR);
			final int min = (int) (rhour / ONE_MINUTE);

			// The format depends on which parts are zero. No days and no hours shows minutes only.
			// No days shows hours and minutes. No hours shows days and minutes. No minutes shows
			// days and hours. Otherwise all three are shown.
			if (day == 0) {
				if (hour == 0) {
					expireString = String.format(res.getString(R.string.expired_time_fmt_not_day_hour), min);
				}
				else {
					expireString = String.format(res.getString(R.string.expired_time_fmt_not_day), hour, min);
				}
			}
			else {
				if (hour == 0) {
					expireString = String.format(res.getString(R.string.expired_time_fmt_not_hour), day, min);
				}
				else {
					if (min == 0) {
						expireString = String.format(res.getString(R.string.expired_time_fmt_not_sec), day, hour);
					}
					else {
						expireString = String.format(res.getString(R.string.expired_time_fmt), day, hour, min);
					}
				}
			}
			wrapper.setExpiredTimeTextColor(res.getColor(R.color._132x3));
		}
		else {
			expireString = res.getString(R.string.expired_time_over);
			wrapper.setExpiredTimeTextColor(res.getColor(R.color.expired_time_over));
		}

		wrapper.setExpiredTimeText(expireString);
	}

	/**
	 * Dims the thumbnail when DataController records this episode of mToonId as read, and clears
	 * the dimming otherwise.
	 */
	private void updateThumbnailDim(TempSaveContentListItemViewWrapper wrapper, int seq) {
		final boolean isRead = DataController.getInstance().isReadToon(mToonId, seq);
		wrapper.setDim(isRead);
	}

	@Override
	protected int getDeleteId(TempSaveContentItem item) {
		// Episodes are keyed in the delete list by sequence, the same value fillContent checks in
		// edit mode.
		return item.getSequence();
	}

	/**
	 * Sets bitmap only when the base class has a view at pos whose item still has this sequence; a
	 * tag of another type is logged instead.
	 */
	public void updateThumbnail(int sequence, int pos, Bitmap bitmap) {
		View v = getViewAt(pos);
		if (null != v) {
			TempSaveContentItem item = getItem(pos);
			if (item.getSequence() == sequence) {
				Object t = v.getTag();
				if ((null != t) && (t instanceof TempSaveContentListItemViewWrapper)) {
					TempSaveContentListItemViewWrapper wrapper = (TempSaveContentListItemViewWrapper) t;
					wrapper.setThumbnail(bitmap);
				}
				else {
					DebugMsg.e(TAG, "error~~~~" + t);
				}
			}
		}
	}
}
