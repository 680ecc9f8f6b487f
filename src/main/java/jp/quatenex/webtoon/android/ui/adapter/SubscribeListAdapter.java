/*
 * Binds each subscribed webtoon to a subscribe_list_item row showing its thumbnail, title,
 * completion or update date, edit-mode check state and a new-update marker. getView inflates a row
 * or reuses a recycled one, fillContent fills it, and the base class getView gets the result. The
 * marker comes from isUpdatedWebtoon. It checks whether the item's modify date is today. For a
 * date exactly one day back, it also checks the weekday table of the matching ToonListItem from
 * ToonListManager. Thumbnails come from the shared ToonThumbnail cache, and updateThumbnail pushes
 * a bitmap into a row that is already shown.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.SubscribeViewWrapper;
import jp.quatenex.webtoon.android.ui.data.MyWebtoonListItem;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.TimeUtility;

public class SubscribeListAdapter extends MyWebtoonListAdapter<MyWebtoonListItem> {
	private static final String TAG = "SubscribeListAdapter";

	public SubscribeListAdapter(Context context, ArrayList<MyWebtoonListItem> SubscribeList) {
		super(context, R.layout.subscribe_list_item, SubscribeList);
	}

	/**
	 * A new row stores its wrapper as the view tag, so a recycled row passed in must carry a
	 * SubscribeViewWrapper; the filled view then goes through the base class getView.
	 */
	@Override
	public View getView(int pos, View row, ViewGroup parent) {
		View v = null;
		SubscribeViewWrapper wrapper = null;

		if (null == row) {
			v = View.inflate(getContext(), R.layout.subscribe_list_item, null);
			if (null == v) {
				return v;
			}
			wrapper = new SubscribeViewWrapper(v);
			v.setTag(wrapper);
		}
		else {
			v = row;
			wrapper = (SubscribeViewWrapper) v.getTag();
		}

		fillContent(wrapper, pos);
		v = super.getView(pos, v, parent);
		return v;
	}

	private void fillContent(SubscribeViewWrapper wrapper, int pos) {
		if (null == wrapper) {
			DebugMsg.e(TAG, "wrapper is null");
			return;
		}
		MyWebtoonListItem item = getItem(pos);
		if (null == item) {
			DebugMsg.e(TAG, "mSubscribeList.get(" + pos + ") is null");
			return;
		}

		wrapper.setPostion(pos);
		wrapper.setEditMode(getEditMode());

		// Both states are written because a recycled row may still show the previous item's check;
		// the id is parsed as an int, the same key getDeleteId puts in the delete list.
		if (getEditMode()) {
			DebugMsg.d(TAG, "getEditMode() is true");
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
		// With no cached file, or a file that fails to load, the thumbnail is cleared so a
		// recycled row does not keep another webtoon's image.
		if (null == filePath) {
			wrapper.setThumbnail(null);
		}
		else {
			final Bitmap bm = thumbnails.loadCachedBitmap(filePath);
			if (null == bm) {
				wrapper.setThumbnail(null);
			}
			else {
				wrapper.setThumbnail(bm);
			}
		}

		wrapper.setTitle(item.getTitle());
		if (item.isComplete()) {
			wrapper.setCompleteText();
		}
		else {
			// x월 x일 업데이트 표시
			final String modifyDateStr = item.getModifyDate();
			final Time modifyTime = TimeUtility.parse(modifyDateStr);
			wrapper.setUpdateText(TimeUtility.getMd(modifyTime) + " " + getContext().getResources().getString(R.string.be_update));
		}

		if (isUpdatedWebtoon(item)) {
			wrapper.setUpdateImageVisibility(View.VISIBLE);
		}
		else {
			wrapper.setUpdateImageVisibility(View.GONE);
		}
	}

	/**
	 * True when the modify date is today, or exactly one day back while today is one of the
	 * webtoon's weekdays; false on an unparseable date, a null id or no matching ToonListItem.
	 */
	private boolean isUpdatedWebtoon(MyWebtoonListItem webtoonItem) {
		// 오늘 날짜
		final Date curDate = new Date();
		// 업데이트 날짜 (시분은 현재 시각과 동일)
		final Date modifyDate = (Date) curDate.clone();
		final Date modifyDateEx = TimeUtility.getDateByString(webtoonItem.getModifyDate());

		if (modifyDate == null || modifyDateEx == null) {
			return false;
		}

		// Setting the day to 1 first keeps setYear and setMonth from rolling over: on March 31,
		// setting April directly would give May 1, and a modify date of April 5 would end as May
		// 5.
		modifyDate.setDate(1);
		modifyDate.setYear(modifyDateEx.getYear());
		modifyDate.setMonth(modifyDateEx.getMonth());
		// Hours, minutes and milliseconds stay those of curDate, so a modify date of yesterday
		// differs from curDate by one day's milliseconds, the value the check below compares
		// against.
		modifyDate.setDate(modifyDateEx.getDate());

		// 오늘 날짜와 업데이트 년, 월, 일 모두 비교 (시 분 제외)
		if (curDate.getYear() != modifyDate.getYear()
				|| curDate.getMonth() != modifyDate.getMonth()
				|| curDate.getDate() != modifyDate.getDate()) {

			// 다른 날인데 정확히 하루 전인 경우
			if (modifyDate.getTime() == (curDate.getTime() - 86400000)) {

				// 오늘이 요일이 맞으면 오늘 업데이트라고 표시
				final String listItemId = webtoonItem.getId();
				if (listItemId == null) {
					return false;
				}

				final ToonListItem item = ToonListManager.getInstance().findToonListItemByTitleId(listItemId);
				if (item == null) {
					return false;
				}

				final int[] itemWeekdays = item.getWeekday();

				final Calendar calendar = Calendar.getInstance();
				final int curDay = calendar.get(Calendar.DAY_OF_WEEK);

				// The weekday array is indexed directly by Calendar.DAY_OF_WEEK, which runs from 1
				// for Sunday to 7 for Saturday; a value of 1 at today's index makes the row count
				// as updated.
				if (itemWeekdays[curDay] == 1) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	@Override
	protected int getDeleteId(MyWebtoonListItem item) {
		// Parses the string id, so a non-numeric id throws NumberFormatException.
		return Integer.valueOf(item.getId());
	}

	/**
	 * Applies bitmap only when the base class has a view at pos whose item id equals titleId, so a
	 * row now showing another webtoon keeps its image; a tag of another type is just logged.
	 */
	public void updateThumbnail(String titleId, int pos, Bitmap bitmap) {
		View v = getViewAt(pos);
		if (null != v) {
			final String id = getItem(pos).getId();
			if (null != id && 0 == id.compareTo(titleId)) {
				Object t = v.getTag();
				if ((null != t) && (t instanceof SubscribeViewWrapper)) {
					SubscribeViewWrapper wrapper = (SubscribeViewWrapper) t;
					wrapper.setThumbnail(bitmap);
				}
				else {
					DebugMsg.e(TAG, "error~~~~" + t);
				}
			}
		}
	}
}
