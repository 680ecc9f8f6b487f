/*
 * Base activity for a tabbed list screen of ToonListItem entries: subclasses supply the layout,
 * the tab line ids, the tab mapping and how mToonListForView is filled, while this class wires the
 * title buttons, the sort dialog, the tab radio group and the list view. On resume it registers
 * with ToonListManager and requests the list, and postUpdate or onFailedResponse later hide the
 * progress bar and refresh the adapter. Scrolling schedules a delayed thumbnail request for the
 * visible rows, which loads cached files through ToonThumbnail or asks ToonListManager to download
 * them. Downloads come back through thumbnailDownloaded into the adapter's bounded cache, and
 * pausing cancels requests and empties that cache.
 */
package jp.quatenex.webtoon.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.notice.WebToonNoticeListActivity;
import jp.quatenex.webtoon.android.ui.adapter.ToonListAdapter;
import jp.quatenex.webtoon.android.ui.customview.SortDialogBox;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.customview.UpdateTextView;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.TimeUtility;
import jp.quatenex.webtoon.android.util.Utility;

/**
 * One instance serves as listener for scrolling, item clicks, thumbnail and list callbacks, title
 * buttons and tab changes; mToonListForView is the list the adapter shows and the list that
 * sorting and thumbnail lookups index into.
 */
public abstract class ToonListActivity extends BaseActivity
		implements
			AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IThumbnailListener,
			IToonListListener, TitleView.IOnTitleButtonClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "ToonListActivity"; //$NON-NLS-1$

	/**
	 * Sort ids handled by applySort; the same value also indexes mSortItems to get the label shown
	 * in the title.
	 */
	public static final int SORT_UPDATE = 0;
    public static final int SORT_STARSCORE = 1;

    /**
     * Delay in milliseconds, as View.postDelayed expects, between the last scroll event and the
     * thumbnail request.
     */
    private final int REQTHUMB_ONSCROLL_INTERVAL = 200;
	
	protected TitleView mTitleView;
	protected UpdateTextView mUpdateTextView;
	
	protected RadioGroup mTabRadioGroup;
	
	protected String[] mSortItems;
	/**
	 * Starts at 0, SORT_UPDATE, before any sort has run; applySort changes it only for a known id.
	 */
	protected int mCurrentSortIdx = 0;
	
	protected ListView mToonListView;
	protected ToonListAdapter mToonListAdapter;
	protected ArrayList<ToonListItem> mToonListForView;
	protected ProgressBar mProgressBar;
	
	private RequestThumbnailRunnable mRequestThumbRunnable;
	
	/**
	 * Set in onPause and cleared in onResume; requestThumbnail returns early while it is true, so
	 * a runnable that still fires after pausing does nothing.
	 */
	private boolean mIsPause = false;
	
	private SortDialogBox mSortDlg;
	
	private RelativeLayout mTitleRelImageView;
	
	/**
	 * Row range last handled in full by requestThumbnail; -1 means none, so the next request for
	 * any range runs.
	 */
	protected int mBeforeThumbReqFirst = -1;
	protected int mBeforeThumbReqLast = -1;
	
	private ImageView[] mTabLineImageViews;
	protected int[] mTabLineId;
	
	/**
	 * Stays -1 until onCheckedChanged maps a checked button to a tab.
	 */
	protected int mCurrentTabIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DebugMsg.v(TAG, "onCreate()"); //$NON-NLS-1$

		// Must run before any findViewById below, since the subclass sets the layout that holds
		// these views.
		setContentLayout();
		
		mSortItems = getResources().getStringArray(R.array.toonlist_sort);
		
		mToonListForView = new ArrayList<ToonListItem>();
		
		mTitleView = (TitleView) findViewById(R.id.TitleView);
		mTitleView.getTitleText().setVisibility(View.GONE);

		mTitleRelImageView = (RelativeLayout) findViewById(R.id.ToonListTitleView);
		mTitleRelImageView.setVisibility(View.VISIBLE);
		
		mTitleView.setOnTitleButtonClickListener(this);
		mTitleView.setButtonText(TitleView.TITLE_BTN_LEFT, getResources().getString(R.string.search), R.drawable.btn_optin);
		mTitleView.setButtonText(TitleView.TITLE_BTN_TOON_LIST_RIGHT, getResources().getString(R.string.sort), R.drawable.btn_optin);
		
		// A null result leaves mTabLineImageViews null; otherwise there is one ImageView per id,
		// in the same order.
		int[] tabLineIds = getTabLineImageViewIds();
		if (tabLineIds != null) {
			this.mTabLineImageViews = new ImageView[tabLineIds.length];
			for (int i = 0; i < tabLineIds.length; i++) {
				this.mTabLineImageViews[i] = (ImageView) this.findViewById(tabLineIds[i]);
			}
		}
		
		mTabRadioGroup = (RadioGroup) findViewById(R.id.TabRadioGroup);
		mTabRadioGroup.setOnCheckedChangeListener(this);
		
		mUpdateTextView = (UpdateTextView) findViewById(R.id.UpdateTextView);
		
		// The adapter wraps mToonListForView itself, so refilling or sorting that list shows up
		// after notifyDataSetChanged or setAdapter.
		mToonListAdapter = new ToonListAdapter(this, mToonListForView);
		mToonListView = (ListView) findViewById(R.id.ToonListView);
		mToonListView.setFocusable(false);
		mToonListView.setOnItemClickListener(this);
		mToonListView.setAdapter(mToonListAdapter);
		mToonListAdapter.setListView(mToonListView);
		
		mProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		// Stays visible until postUpdate or onFailedResponse hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		
		mSortDlg = new SortDialogBox(this);
		mSortDlg.setOnSortSelectedListener(new SortDialogBox.ISortSelectedListener() {

			@Override
			public void onSortSelected(int sortId) {
				 // A sortId of -1 means no choice was made; the clicked flag is cleared either way
				 // so title buttons respond again.
				 if (sortId != -1) {
					 sortToolList(sortId);
				 }
				 setClickedFlag(false);
			}
			
		});
		
		// Runs last, once every view and listener above is in place.
		this.setDefaultTab();
	}
	
	/**
	 * Sorts the list by the given sort type and refreshes the view.
	 */
	public void  sortToolList(int _sortId){
		// sort skips the work when the id equals the current one, but the label is still set;
		// clearing the thumbnail cache and setting the adapter again makes rows rebind, since
		// cached thumbnails are stored with their row position.
		sort(_sortId);
		mTitleView.setComboText(getCurrentSortString());
		clearThumbnailCache();
		mToonListView.setAdapter(mToonListAdapter);
	}

	protected String getCurrentSortString(){
		return mSortItems[mCurrentSortIdx];
    }
	
	@Override
    protected void onPause()
	{
        super.onPause();
        DebugMsg.v(TAG, "++ onPause()"); //$NON-NLS-1$
        
        mIsPause = true;
        
        // Removing the scroll listener and any pending runnable keeps new thumbnail requests from
        // starting while paused.
        if (mToonListView != null) {
        	mToonListView.setOnScrollListener(null);
        	mToonListView.removeCallbacks(mRequestThumbRunnable);
        }
        
        DataController.getInstance().cancelRequestAll(ReqType.STATE_PAUSED);
        
        // Cache is emptied, then rows are told to rebind so they drop their bitmaps; range fields
        // go back to -1 so requests run again after resume.
        clearThumbnailCache();
        mToonListAdapter.notifyDataSetChanged();
        
        DebugMsg.v(TAG, "-- onPause()"); //$NON-NLS-1$
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugMsg.v(TAG, "++ onResume()"); //$NON-NLS-1$
		
		// The clicked flag blocks repeated dialogs and sort taps; it is reset whenever the screen
		// returns.
		setClickedFlag(false);
		
		mIsPause = false;
        mToonListView.setOnScrollListener(this);

		// Shows what ToonListManager already holds before the fresh request below finishes.
		updateToonList();
		
		mToonListAdapter.notifyDataSetChanged();
		
		mUpdateTextView.setTime(ToonListManager.getInstance().getUpdateTime());
		
		// The result comes back through postUpdate or onFailedResponse.
		requestToonList();
		
		DebugMsg.v(TAG, "-- onResume()"); //$NON-NLS-1$
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugMsg.v(TAG, "onDestroy()"); //$NON-NLS-1$
		
		// Unregisters so the manager no longer calls back into this destroyed activity.
		ToonListManager.getInstance().setToonListListener(null);
		mToonListView.removeCallbacks(mRequestThumbRunnable);
	}
	
	@Override
	public void onBackPressed() {
		DebugMsg.v(TAG, "onBackPressed()"); //$NON-NLS-1$
		
		showExitDialog();
	}
	
	private void showExitDialog() {
		// The shared clicked flag stops repeated back presses from stacking exit dialogs.
		if (!isSetClickedFlag()) {
			setClickedFlag(true);
			showDialog(DIALOG_ID_EXIT_WEBTOON);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);	
	}
	
	/**
	 * Opens the content list of the item at the given list position.
	 */
	private void runContentListActivity(int index) {
		// The chosen item is handed over through the ToonListManager singleton; the intent carries
		// no extras.
		ToonListManager.getInstance().setSelectedItem(mToonListForView.get(index));
		
		Intent intent = new Intent(this, ContentListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the search screen.
	 */
	private void runSearchActivity() {
		// Checks the clicked flag but does not set it.
		if (!isSetClickedFlag()) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
	}
	
	private void runNoticeActivity() {
		try {
			Intent intent = new Intent(this, WebToonNoticeListActivity.class);
			// REORDER_TO_FRONT brings an existing notice screen forward instead of starting a
			// second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
		} catch (Exception e) {
			DebugMsg.d("navernotice", e.getMessage());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DebugMsg.v(TAG, "onItemClick(" + position + ")"); //$NON-NLS-1$
		
		runContentListActivity(position);
	}
	/**
	 * Resetting the range to -1 forces the next requestThumbnail to run even for the same rows.
	 */
	protected void clearThumbnailCache() {
		mBeforeThumbReqFirst = -1;
		mBeforeThumbReqLast = -1;
		
		if (mToonListAdapter != null) {
			mToonListAdapter.clearThumbnailCache();
		}
	}
	
	/**
	 * For each row from first to last inclusive, looks up a cached file by title id; with no file
	 * or a file that fails to decode, it asks for a download tagged with the row index and this as
	 * listener. Example: rows 3 to 8 visible gives six lookups.
	 */
	private void requestThumbnail(int first, int last) {
		if (mIsPause) {
			return;
		}
		
		// Nothing to do if the same range was already requested
		if ((mBeforeThumbReqFirst == first) &&
			(mBeforeThumbReqLast == last)) {
			return;
		}

		// Drops outstanding downloads from the previous range before asking for the new one.
		DataController.getInstance().cancelThumbnailRequest();
		
		try {
			String url, id, tmp;
			Bitmap bm;
			
			for (int i = first; i <= last; i++) {
				url = mToonListForView.get(i).getThumbnailURL();
				id = mToonListForView.get(i).getTitleId();

				// Use the cached file if there is one, otherwise download
				tmp = ToonThumbnail.getInstance().findCachedBitmap(id);
				if (tmp == null) {
					ToonListManager.requestToonThumbnail(id, url, i, this);
				} else {
					bm = BitmapFactory.decodeFile(tmp);
					if (bm == null) {
						ToonListManager.requestToonThumbnail(id, url, i, this);
					} else {
						// addThubmnailCache returns false when the cache is full; entries outside
						// first..last are then evicted and the add is tried once more.
						if (!mToonListAdapter.addThubmnailCache(id, i, bm)) {
							// Cache is full: drop entries outside the range and retry
							mToonListAdapter.removeThubmnailCache(first ,last ,mToonListForView.size());
							mToonListAdapter.addThubmnailCache(id, i, bm);
						}
					}
				}
			}
			
			// Saved only after the whole loop finishes, so a range that threw is tried again on
			// the next call.
			mBeforeThumbReqFirst = first;
			mBeforeThumbReqLast = last;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the thumbnails of the visible rows after a short delay.
	 */
	@Override	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list reports zero visible items, and then nothing is scheduled.
		if (visibleItemCount > 0) {
			int firstIndex = firstVisibleItem;
			int totalCount = visibleItemCount;
			// Example: firstVisibleItem 10 with 6 visible gives rows 10 to 15.
			int lastIndex = firstIndex + totalCount - 1;
			if (mRequestThumbRunnable == null) {
				mRequestThumbRunnable = new RequestThumbnailRunnable();
			}
			// Restart the delay on every scroll event
			mToonListView.removeCallbacks(mRequestThumbRunnable);
			mRequestThumbRunnable.setRequestIndex(firstIndex, lastIndex);
			mToonListView.postDelayed(mRequestThumbRunnable, REQTHUMB_ONSCROLL_INTERVAL);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Holds the latest row range; one instance is reused and run on the UI thread through the list
	 * view's message queue.
	 */
	class RequestThumbnailRunnable implements Runnable {
		private int firstIndex = 0;
		private int lastIndex = 0;
		
		public void setRequestIndex(int first, int last) {
			this.firstIndex = first;
			this.lastIndex = last;
		}
		@Override
		public void run() {
			requestThumbnail(this.firstIndex, this.lastIndex);
		}
	}
	@Override
	public void thumbnailDownloaded(ThumbnailRequest request) {
		if (request == null) {
			DebugMsg.e(TAG, "thumbnailDownloaded(). request is null"); //$NON-NLS-1$
		} else {
			DebugMsg.d(TAG, "thumbnailDownloaded(). pos=" + request.getPosition()); //$NON-NLS-1$
			
			Bitmap bm = request.getBitmap();
			// A download with no bitmap is ignored.
			if (bm != null) {
				int pos = request.getPosition();
				String id = request.getId();
				
				// On a full cache this evicts around the rows visible now, not the range first
				// requested, because the list may have scrolled while the download ran.
				if (!mToonListAdapter.addThubmnailCache(id, pos, bm)) {
					// Cache is full: drop entries outside the visible rows and retry
					int first = mToonListView.getFirstVisiblePosition();
					int last = mToonListView.getLastVisiblePosition();
					int total = mToonListView.getCount();
					mToonListAdapter.removeThubmnailCache(first ,last ,total);
					mToonListAdapter.addThubmnailCache(id, pos, bm);
				}
				
				// Pushes the bitmap into the row at pos.
				mToonListAdapter.updateThumbnail(id, pos, bm);
			}
		}
	}

	private void showNetworkErrorDialog() {
		if (!isSetClickedFlag()) {
			setClickedFlag(true);
			showDialog(DIALOG_ID_NETWORK_ERROR);
		}
	}
	
	@Override
	public void onFailedResponse(Request request) {
		DebugMsg.e(TAG, "onFailedResponse()"); //$NON-NLS-1$
		
		// The sort button is enabled, then turned off again when no items exist; an error dialog
		// appears only in that case, so a failed refresh over an existing list stays silent.
		mTitleView.setButtonEnabled(TitleView.TITLE_BTN_TOON_LIST_RIGHT, true);
		mProgressBar.setVisibility(View.GONE);
		
        int listCount = ToonListManager.getInstance().size();
        if (listCount == 0) {
        	mTitleView.setButtonEnabled(TitleView.TITLE_BTN_TOON_LIST_RIGHT, false);
        	showNetworkErrorDialog();
        }
	}
	
	@Override
	public void thumbnailDownloadFailed(ThumbnailRequest request) {
	}
	private void requestToonList() {
		// Registers before requesting so the reply reaches this activity.
		ToonListManager.getInstance().setToonListListener(this);
		ToonListManager.getInstance().requestToonList();
	}

	/**
	 * Called when the toon list has been updated.
	 */
	@Override
	public void postUpdate() {
		// Mirrors onFailedResponse: the sort button comes back and the progress bar goes away
		// before the list is refilled.
		mTitleView.setButtonEnabled(TitleView.TITLE_BTN_TOON_LIST_RIGHT, true);
		
		mProgressBar.setVisibility(View.GONE);
		
		updateToonList();
		mToonListAdapter.notifyDataSetChanged();
		
		mUpdateTextView.setTime(ToonListManager.getInstance().getUpdateTime());
	}	
	public abstract void setDefaultTab();
	protected abstract int[] getTabLineImageViewIds();
	protected abstract void setContentLayout();
	protected abstract void updateToonList();
	
	@Override
	public void onTitleButtonClick(int index) {
		// Buttons: TITLE_BTN_LEFT search, TITLE_BTN_TOON_LIST_RIGHT and TITLE_BTN_OHTER_RIGHT sort,
		// TITLE_BTN_HELP notice.
		switch (index) {
		case TitleView.TITLE_BTN_LEFT: //Search
		 runSearchActivity();
			break;
		case TitleView.TITLE_BTN_TOON_LIST_RIGHT: //sort
		// Both right buttons open the sort dialog; the clicked flag set here is cleared by
		// onSortSelected.
		case TitleView.TITLE_BTN_OHTER_RIGHT: 
			if (!isSetClickedFlag()) {
				setClickedFlag(true);
				mSortDlg.show();
			}
			break;
		//NoticeButton
		case TitleView.TITLE_BTN_HELP:
			// The notice button does not check or set the clicked flag.
			this.runNoticeActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int tabIndex = this.getTabIndexByButtonId(checkedId);
		// A return of -1 means the button maps to no tab and the change is ignored.
		if (tabIndex != -1) {
			mCurrentTabIndex = tabIndex;
			this.setToonListAdapter();
		}
	}
	
	protected abstract int getTabIndexByButtonId(int buttonId);
	
	protected void setToonListAdapter() {
		// Refills mToonListForView through the subclass, then sets the adapter again so the list
		// rebuilds its rows.
		this.updateToonList();
		
		mToonListView.setAdapter(mToonListAdapter);
	}
	
    class ViewCountCompare implements Comparator<ToonListItem>{
        public int compare(ToonListItem object1, ToonListItem object2){
        	
        	// Descending view count: 120 against 80 gives 80 - 120 = -40, so the 120 item comes
        	// first.
        	return object2.getViewCount() - object1.getViewCount();
        }
    }
    
    protected void sortUpdate(ArrayList<ToonListItem> toonList) {
    	UpdateCompare updateCmp = new UpdateCompare();
    	Collections.sort(toonList,updateCmp);
    }
    
    class UpdateCompare implements Comparator<ToonListItem>{
        public int compare(ToonListItem object1, ToonListItem object2){
        	
        	// Arguments are swapped so newer modify dates come first.
        	return Time.compare(TimeUtility.parse(object2.getModifyDate()),  TimeUtility.parse(object1.getModifyDate()));
        }
    }

    protected void sortViewCount(ArrayList<ToonListItem> toonList) {
    	ViewCountCompare compare = new ViewCountCompare();
    	Collections.sort(toonList, compare);
    }
    
    class StarScoreCompare implements Comparator<ToonListItem> {
		public int compare(ToonListItem object1, ToonListItem object2) {
			
			// Higher star score first; equal scores fall back to the newer modify date.
			int value = Double.compare(object2.getStarScore(), object1.getStarScore());
			if (value == 0) {
				value = Time.compare(TimeUtility.parse(object2.getModifyDate()), TimeUtility.parse(object1.getModifyDate()));
			}
			return value;
		}
    }
    
    protected void sortStarScore(ArrayList<ToonListItem> toonList) {
		StarScoreCompare starScoreCmp = new StarScoreCompare();
		Collections.sort(toonList, starScoreCmp);
	}

	/**
	 * Reapplies the current sort, for use after the list has been refilled.
	 */
	protected void sort() {
		applySort(mCurrentSortIdx);
	}
	
	protected void sort(int sortId) {
		// Applies only when the id differs from the current one.
		if (mCurrentSortIdx != sortId) {
			applySort(sortId);
		}
	}
	
	private void applySort(int sortId) {
		switch (sortId) {
        case SORT_UPDATE:
            sortUpdate(mToonListForView);
            break;
        case SORT_STARSCORE:
            sortStarScore(mToonListForView);
            break;
        default:
            // An unknown id returns without touching mCurrentSortIdx.
            return;
		}
		
		mCurrentSortIdx = sortId;
	}
	/**
	 * Orders items by title using Utility.setPriority per character, then String.compareTo, then
	 * modify date newest first; the list is rewritten in place and the same list is returned.
	 */
	private java.util.ArrayList<ToonListItem> sortTitle(java.util.ArrayList<ToonListItem> _msgList){
		Object[] obj = _msgList.toArray();
		
		Arrays.sort(obj, new Comparator<Object>(){
			public int compare(Object _o1, Object _o2) {

				String strTime1 = "";
				String strTime2 = "";
				String name1 = "";
				String name2 = "";
				// If the first argument is not a ToonListItem, names and dates stay empty and the
				// compare yields 0.
				if(_o1 instanceof ToonListItem){
					ToonListItem msgInfo1 = (ToonListItem)_o1;
					ToonListItem msgInfo2 = (ToonListItem)_o2;
					name1 = msgInfo1.getItemTitle();
					name2 = msgInfo2.getItemTitle();
					strTime1 = msgInfo1.getModifyDate();
					strTime2 = msgInfo2.getModifyDate();
				}
				// Only the shared prefix is compared by priority; example "ab" against "abc" ties
				// on two characters, and compareTo then puts "ab" first.
				int minLength = Math.min(name1.length(), name2.length());
				int iCompareto = 0;
				for (int i = 0; i < minLength; i++) {
					int c1 = name1.charAt(i);
					int c2 = name2.charAt(i);
					iCompareto = 
						(Utility.setPriority(
								getApplicationContext(), c1) - 
								Utility.setPriority(
										getApplicationContext(), c2));
					if (iCompareto != 0)
						return iCompareto;
				}
				iCompareto = name1.compareTo(name2);
				if ( iCompareto==0 ) {
					iCompareto = compareTime(strTime1,strTime2);
				}
				return iCompareto;
			}
			// Newer times sort first
			private int compareTime(String _strTime1,String _strTime2){
				// An unparseable date counts as 0; example "20" against "abc" gives 20 against 0,
				// and the sign flip puts "20" first.
				Long d1 = (long)0,d2 = (long)0;
				try{
					d1 = Long.parseLong(_strTime1);
				}catch (NumberFormatException e) {}
				try{
					d2 = Long.parseLong(_strTime2);
				}catch (NumberFormatException e) {}
				return d1.compareTo(d2) * -1;
			}
		});
		// The list is cleared and refilled from the sorted array, keeping the caller's list
		// object.
		_msgList.clear();
		for (int i = 0; i < obj.length; i++) {
			_msgList.add((ToonListItem)obj[i]);
		}
		return _msgList;
	}
}
