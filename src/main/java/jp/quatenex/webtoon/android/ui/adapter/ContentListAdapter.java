/*
 * Binds the episode rows of one title: thumbnail, title text, star score, update date and a
 * temporary-save state label. Thumbnails come from a memory cache owned by this adapter, then from
 * the ContentThumbnail file cache. When a thumbnail loads later, updateThumbnail puts it into the
 * row only if that row is still on screen and still shows the same sequence. setHiLightItem marks
 * one position, and the next bind of that position flashes a highlight that a delayed task clears
 * after HILIGHT_TIME.
 */
package jp.quatenex.webtoon.android.ui.adapter;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.ui.ContentListActivity;
import jp.quatenex.webtoon.android.ui.adapter.wrapper.ContentListItemViewWrapper;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentItem;
import jp.quatenex.webtoon.android.ui.data.TempSaveContentListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.TimeUtility;
import jp.quatenex.webtoon.android.util.Utility;

public class ContentListAdapter extends ListAdapterWithThumbnail<ToonContentListItem>{
	private static final String TAG = "ContentListAdapter";
	/** Cache count constant */
	private static final int MAX_CACHE_COUNT = 16;
	/**
	 * How long a highlighted row stays highlighted before the posted task clears it.
	 */
	private static final int HILIGHT_TIME = 1000;	// ms
	/** A temporarily saved item expires after 7 days (ms). */
	private static final long TEMP_SAVE_EXPIRED_TIME = 604800000L;
	private ContentThumbnail mThumbnails;
	private ContentListActivity mActivity;
	/**
	 * Supplies the title id used for read-state lookups and for file-cache lookups.
	 */
	private ToonListItem mToonListItem;
	
	/**
	 * Position to highlight on its next bind; -1 means none.
	 */
	private int mHiLightIndex = -1;
	
	public ContentListAdapter(ContentListActivity activity,
			ArrayList<ToonContentListItem> contentList,
			ContentThumbnail contentThumbnail, ToonListItem toonListItem) {
		super(activity, R.layout.content_list_item, contentList,
				MAX_CACHE_COUNT);
		mActivity = activity;
		mThumbnails = contentThumbnail;
		mToonListItem = toonListItem;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.content_list_item, null);
			
			ContentListItemViewWrapper wrapper = new ContentListItemViewWrapper(convertView);
			convertView.setTag(wrapper);
		}
		// An exception while binding is printed and the row is still returned, so the failure does
		// not propagate out of getView; the row may be only partly filled.
		try {
			fillContent(pos, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public void fillContent(int pos, View convertView) {
		ContentListItemViewWrapper wrapper = (ContentListItemViewWrapper) convertView.getTag();
		ToonContentListItem item = getItem(pos);
		Bitmap bitmap = getThumbnail(item.getSequence(), pos, item.getThumbnailURL());
		wrapper.setThumbnail(bitmap);
		// Read-state dimming applies only when a thumbnail exists. Without one the row is not
		// dimmed, which also clears dimming left on a recycled view.
		if (bitmap != null) {
			updateThumbnailDim(wrapper, item.getSequence());	
		} else {
			wrapper.setDim(false);
		}
		
		SpannableStringBuilder cvtTitle = Utility.setTextConvertSpanable(getContext(),
				item.getSequence(), item.getItemTitle(), false);
		wrapper.getmTitleTextView().setText(cvtTitle);
		
		wrapper.setStarScore(item.getStarScore());
		// If the date cannot be parsed, the date view keeps whatever text the recycled view had.
		Time modifyTime = TimeUtility.parse(item.getModifyDate());
		if (modifyTime != null) {
			wrapper.setUpdateDate(modifyTime.format("%y.%m.%d"));
		}
		
		// A non-negative index means the episode is in the temporary-save list. A missing entry
		// ends binding early and skips the highlight step below. The entry shows as expired when
		// it is marked deleted or was saved at least TEMP_SAVE_EXPIRED_TIME ago. For example, a
		// save 8 days ago exceeds 604800000 ms and shows as expired, while a save 2 days ago shows
		// the saved label.
		int saveIndex = TempSaveContentListManager.getInstance().getIndexBySequence(item.getSequence());
		if (saveIndex >= 0) {
			TempSaveContentItem saveItem = TempSaveContentListManager.getInstance().get(saveIndex);
			if (saveItem == null) {
				return;
			}
			long saveTimeLapse = System.currentTimeMillis() - saveItem.getSaveTime();
			if (saveItem.getDeleted() == 1 || saveTimeLapse >= TEMP_SAVE_EXPIRED_TIME) {
				wrapper.setStateTextColor(R.color.expired_time_over);
				wrapper.setStateText(getContext().getResources().
						getString(R.string.expired_time_over));
			} else {
				wrapper.setStateTextColor(R.color.blue_text);
				wrapper.setStateText(getContext().getResources().
						getString(R.string.temp_saved));
			} 
		} else {
			wrapper.setStateText("");
		}
		
		// The highlight is set now and also dims the row. A task posted to the activity clears the
		// highlight one second later and resets mHiLightIndex, so later rebinds of this position
		// are not highlighted again.
		if (mHiLightIndex == pos) {
			DebugMsg.i(TAG, "mSelectedIndex is pos. " + pos);
			wrapper.setHilight(true);
			final ContentListItemViewWrapper tempWrapper = wrapper;
			DebugMsg.d(TAG, "setHilight(true). obj=" + tempWrapper.toString());
			mActivity.postDelayed(new Runnable() {					
				@Override
				public void run() {
					DebugMsg.d(TAG, "setHilight(false). obj=" + tempWrapper.toString());
					tempWrapper.setHilight(false);
					mHiLightIndex = -1;
				}
			}, HILIGHT_TIME);
			wrapper.setDim(true);
		} else {
			wrapper.setHilight(false);
		}
		
	}
	
	/**
	 * Dims the row when DataController records this episode of the title as read.
	 */
	private void updateThumbnailDim(ContentListItemViewWrapper contentItem, int contentId) {
		String titleId = mToonListItem.getTitleId();
		boolean isRead = DataController.getInstance().isReadToon(titleId, contentId);
		contentItem.setDim(isRead);
	}
	
	public void setHiLightItem(int pos) {
		DebugMsg.v(TAG, "setHiLightItem("+pos+")");
		mHiLightIndex = pos;
	}
	
	/**
	 * Looks up the memory cache using the sequence as a string key, then falls back to the file
	 * cache by title id and sequence. A file hit is decoded and returned without being added to
	 * the memory cache. Null means neither cache has the thumbnail.
	 */
	private Bitmap getThumbnail(int cellIndex, int pos, String bitmapUrl ) {
		// return thumbnail from memory cache.
		Bitmap bitmap = getThumbnailCache(String.valueOf(cellIndex));
		if(bitmap == null) {
			// return thumbnail from file cache.
			String path = mThumbnails.findCachedBitmap(mToonListItem.getTitleId(), cellIndex);
			
			if(path != null) {
				bitmap = mThumbnails.loadCachedBitmap(path);
			}
		}
		return bitmap;
	}
	

	/**
	 * Called when a thumbnail finishes loading; cellIndex is the item sequence. Nothing happens if
	 * the row is off screen. The sequence check skips a row whose recycled view now shows another
	 * item.
	 */
	public void updateThumbnail(int cellIndex, int pos, Bitmap bitmap) {
		View view = getViewAt(pos);
		if (view == null) {
			return;
		}
		
		ToonContentListItem item = getItem(pos);
		if (item.getSequence() != cellIndex) {
			// the view at this position now shows a different item
			return;
		}
		Object obj = view.getTag();
		if (obj != null && obj instanceof ContentListItemViewWrapper) {
			ContentListItemViewWrapper wrapper = (ContentListItemViewWrapper)obj;
			wrapper.setThumbnail(bitmap);
		} else {
			DebugMsg.e(TAG, "error~~~~" + obj);
		}
		
	}

}
