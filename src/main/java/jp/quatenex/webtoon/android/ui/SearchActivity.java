package jp.quatenex.webtoon.android.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonListListener;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.data.ToonSearchKeywordList;
import jp.quatenex.webtoon.android.data.ToonThumbnail;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.ui.adapter.SearchKeywordListAdapter;
import jp.quatenex.webtoon.android.ui.adapter.ToonListAdapter;
import jp.quatenex.webtoon.android.ui.data.SearchToonListManager;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Search screen with one ListView that shows either the saved keyword history or the search
 * results. mSearchMode records which adapter is attached. mSearchState lets a search cut off by
 * onPause run again in onResume.
 */
public class SearchActivity extends BaseActivity
	implements IToonListListener,AbsListView.OnScrollListener,IThumbnailListener
{
	private static final String TAG = "SearchActivity";
	
	// called scroll method then request thumbnail at this interval(msec)
	private final int REQTHUMB_ONSCROLL_INTERVAL = 500;
	
	private SearchKeywordListAdapter mKeywordAdapter;
	private ToonListAdapter	mSearchToonAdapter;
	
	/**
	 * Keyword history list shown; taps fill the edit text and search.
	 */
	private final int MODE_INPUT_KEYWORD = 0;
	/**
	 * Result list shown; taps open ContentListActivity.
	 */
	private final int MODE_SHOW_TOONLIST = 1;
	
	/**
	 * Identifies the ContentListActivity launch in onActivityResult.
	 */
	private final int REQUEST_CODE = 1020;
	
	private TextView mNotExistTextView;
	private Button mStartSearchBtn;
	private EditText mSearchEditText;
	private ListView mSearchListView;
	private ProgressBar mProgressBar;
	private ArrayList<String> mSearchKeywordList;
	
	private int mSearchMode = MODE_INPUT_KEYWORD;
	private RequestThumbnailRunnable mRequestThumbRunnable;
	
	private static final int SEARCH_STATE_WAIT = 0;
	private static final int SEARCH_STATE_ING = 1;
	
	// for background process
	private int mSearchState = SEARCH_STATE_WAIT;
	private boolean mIsPause = false;
	/**
	 * Set from ContentListActivity's "ActivityFinish" extra; onResume then closes this screen too.
	 */
	private boolean mRequestFinish = false;
	
	/**
	 * Last range passed to requestThumbnail. -1 means none, so the next request always runs.
	 * clearThumbnailCache resets both.
	 */
	private int mBeforeThumbReqFirst = -1;
	private int mBeforeThumbReqLast = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugMsg.v(TAG, "onCreate()");
		
		setContentView( R.layout.search );
		
		mProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
		mProgressBar.setVisibility(View.GONE);
		
		initSearchEditText();
		
		mStartSearchBtn = (Button)findViewById(R.id.StartSearchBtn);
		mStartSearchBtn.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				doSearch();
			}
		} );
        mStartSearchBtn.setEnabled(false);
        
		mNotExistTextView = (TextView) findViewById(R.id.NotExistTextView);
		mNotExistTextView.setVisibility(View.GONE);

		mSearchKeywordList = new ArrayList<String>();
		mKeywordAdapter =  new SearchKeywordListAdapter(SearchActivity.this, mSearchKeywordList);	

		
		// The adapter comes from the SearchToonListManager singleton, which onDestroy destroys.
		mSearchToonAdapter = SearchToonListManager.getInstance().createAdapter(this);

		initSearchListView();
		// Must follow initSearchListView, which assigns mSearchListView.
		mSearchToonAdapter.setListView(mSearchListView);
		
		// decide default list
		setSearchMode(MODE_INPUT_KEYWORD);
	}

	/* (non-Javadoc)
	 * @see jp.quatenex.webtoon.android.ui.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DebugMsg.v(TAG, "+onResume()");
		
		mIsPause = false;
		
		// Done before any list work so the screen closes as soon as it returns to the foreground.
		if( mRequestFinish )
			finish();
		else
		{
			if( mSearchMode == MODE_SHOW_TOONLIST )
			{
				mSearchListView.requestFocus();
				
				hideVirtualKeyboard();
			}
			
			// Resets the remembered range along with the bitmaps, so the next scroll requests
			// thumbnails again.
			clearThumbnailCache();
			mSearchToonAdapter.notifyDataSetChanged();
			
			// onPause cancelled the search request, so it is resent using the current edit text.
			if( mSearchState == SEARCH_STATE_ING )
			{
				DebugMsg.d(TAG, "again requestSearchToonList()");
				doSearch();
			}	
			
			DebugMsg.v(TAG, "-onResume()");
		}
	}
	
	/* (non-Javadoc)
	 * @see jp.quatenex.webtoon.android.ui.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DebugMsg.v(TAG, "+onPause()");
		
		mIsPause = true;
		
		// A queued thumbnail request must not run while paused. requestThumbnail also checks
		// mIsPause.
		mSearchListView.removeCallbacks( mRequestThumbRunnable );
		
		DataController.getInstance().cancelRequestAll( ReqType.STATE_PAUSED );
		clearThumbnailCache();
		mSearchToonAdapter.notifyDataSetChanged();
		
		DebugMsg.v(TAG, "-onPause()");
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugMsg.v(TAG, "onDestroy()");
		
		mSearchListView.removeCallbacks( mRequestThumbRunnable );
		SearchToonListManager.destroy();
	}
	
	public void onConfigurationChanged( Configuration config )
	{
		super.onConfigurationChanged( config );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == RESULT_OK && requestCode == REQUEST_CODE )
		{
			// Only an OK result for REQUEST_CODE is read.
			mRequestFinish = data.getBooleanExtra( "ActivityFinish", false );
		}
	};	

	// for list view
	private void initSearchListView()
	{
		mSearchListView = (ListView)findViewById(R.id.SearchListView);
		mSearchListView.setOnScrollListener(this);
		
		// Returns false so the list still scrolls and handles clicks after the keyboard is hidden.
		mSearchListView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {
					switch( event.getAction()&MotionEvent.ACTION_MASK )
					{
						case MotionEvent.ACTION_DOWN:
						{
							// hide virtual keyboard
							hideVirtualKeyboard();
						}break;

					}
					
					return false;
			}
		});
		
		
		SearchActivity activity = SearchActivity.this;
		mSearchListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) 
			{
				if( mSearchMode == MODE_INPUT_KEYWORD ) {
					// Position indexes mSearchKeywordList, the list behind mKeywordAdapter.
					String keyword = mSearchKeywordList.get( position );
					if( keyword != null ) {
						mSearchEditText.setText( keyword );
						
						// Puts the cursor after the inserted keyword.
						mSearchEditText.setSelection( keyword.length() );
						doSearch();
					}
				}
				else if( mSearchMode == MODE_SHOW_TOONLIST ) {
					//result range view
					
					hideVirtualKeyboard();
					
					// The selected result goes to ContentListActivity through the ToonListManager
					// singleton, not through intent extras.
					ToonListManager.getInstance().setSelectedItem( SearchToonListManager.getInstance().get( position ) );               
					Intent intent = new Intent( activity, ContentListActivity.class );
					startActivityForResult( intent, REQUEST_CODE );
					
				}
			}
		} );
	}
	
	// for list view
	public void onScroll(AbsListView listView, int top, int visibleCount, int total) 
	{
		DebugMsg.v(TAG, "onScroll()");
		if( mSearchMode != MODE_SHOW_TOONLIST ) {
			DebugMsg.v(TAG, "mSearchMode is not MODE_SHOW_TOONLIST");
			// not request thumbnail here
		}
		else if( visibleCount <= 0 ){
		  	DebugMsg.v(TAG, "visibleItemCount <= 0");
		}
		else {
			// at MODE_SHOW_TOONLIST
			// request thumbnails of visible items 
		    int requestFirst = top;
		    // Inclusive range; top 10 with 5 visible gives 10..14.
		    int requestLast = top + visibleCount - 1;
			
			if( mRequestThumbRunnable == null )
				mRequestThumbRunnable = new RequestThumbnailRunnable( );	

			// Replaces any pending request so only the latest range is fetched.
			mSearchListView.removeCallbacks( mRequestThumbRunnable );
			mRequestThumbRunnable.setRequestIndex(requestFirst, requestLast);
			mSearchListView.postDelayed( mRequestThumbRunnable, REQTHUMB_ONSCROLL_INTERVAL );		
		}
	}
	public void onScrollStateChanged(AbsListView listView, int scrollState) 
	{
		
	}
		
	/**
	 * One instance is reused. Its indexes are overwritten before each repost.
	 */
	class RequestThumbnailRunnable implements Runnable
	{
		private int firstIndex;
		private int lastIndex;
		
		public void setRequestIndex( int first, int last )
		{
			firstIndex = first;
			lastIndex = last;
		}
		
		public void run() {
			SearchActivity.this.requestThumbnail(firstIndex, lastIndex);
		}
	}
	
	// search editText
	private void initSearchEditText()
	{
		mSearchEditText = (EditText)findViewById(R.id.SearchEditText);
		mSearchEditText.setImeOptions( EditorInfo.IME_ACTION_SEARCH );
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * are about to be replaced by new text with length <code>after</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param count
			 * @param after
			 */
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * have just replaced old text that had length <code>before</code>.
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 *
			 * @param s
			 * @param start
			 * @param before
			 * @param count
			 */
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setTextSize takes scaled units, so pixel dimensions are divided by the display
				// density. For example, 36px at density 2.0 gives 18.
				float fontsize = mSearchEditText.getTextSize();
				float dp24pt = getResources().getDimension( R.dimen._24pt );
				float scaledDensity = getResources().getDisplayMetrics().density;
				
				if( s.length() == 0 )
				{
					// no text: use the 18pt font size
					fontsize = getResources().getDimension( R.dimen._18pt );
					//利用計算出 density 來換算字體高度
					mSearchEditText.setTextSize( (1/scaledDensity)*fontsize );
					mStartSearchBtn.setEnabled( false );
				} else if( s.length() > 0 ){
					if( fontsize != dp24pt )	//只變換 editText 行高,避免重複運算
					{
						mSearchEditText.setTextSize( (1/scaledDensity)*dp24pt );
						mStartSearchBtn.setEnabled( true );
					}
				}
			}

			/**
			 * This method is called to notify you that, somewhere within
			 * <code>s</code>, the text has been changed.
			 * It is legitimate to make further changes to <code>s</code> from
			 * this callback, but be careful not to get yourself into an infinite
			 * loop, because any changes you make will cause this method to be
			 * called again recursively.
			 * (You are not told where the change took place because other
			 * afterTextChanged() methods may already have made other changes
			 * and invalidated the offsets.  But if you need to know here,
			 * you can use {@link Spannable#setSpan} in {@link #onTextChanged}
			 * to mark your place and then look up from here where the span
			 * ended up.
			 *
			 * @param s
			 */
			public void afterTextChanged( Editable s ) {

			}
		});
		
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			/**
			 * Called when the focus state of a view has changed.
			 *
			 * @param v        The view whose state has changed.
			 * @param hasFocus The new focus state of v.
			 */
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	    DebugMsg.e(TAG, "onEditorAction:" + actionId);
	        	    
	        	    boolean consumed = false;
	        	    // Other editor actions return false and keep their default handling.
	        	    if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
	        	    	doSearch();
	        	    	consumed = true;
	        	    }
	        	    
	        	    return consumed;
            }
        });
	}
	
	// request thumbnail image
	private void requestThumbnail(int first, int last)
	{
		DebugMsg.v(TAG, "requestThumbnail(" + first + ", " + last + ")");
		
		if( mIsPause)
			return;
		
		// Repeating the same range does nothing until clearThumbnailCache resets it.
		if( mBeforeThumbReqFirst != first || mBeforeThumbReqLast != last )
		{
			
			
			// ToonListManager.requestToonThumbnail() is executed immediately
			// so here, cancels previous thumbnail request 
			DataController.getInstance().cancelThumbnailRequest();
						
			try {
				for( int i = first; i<=last; i++ )
				{
					// Indexes past the loaded results return null and are skipped.
					ToonListItem item = SearchToonListManager.getInstance().get(i);
					if( item != null )
					{
						String url = item.getThumbnailURL();
						String id = item.getTitleId();
						String filePath = ToonThumbnail.getInstance().findCachedBitmap( id );
						// The bitmap is decoded from the disk cache when possible. Otherwise it is
						// downloaded and delivered to thumbnailDownloaded.
						if( filePath == null )
						{
							DebugMsg.v(TAG, "requestToonThumbnail()");
							ToonListManager.requestToonThumbnail(id, url, i, this);
						}
						else
						{
							Bitmap bmp = BitmapFactory.decodeFile( filePath );
							if( bmp == null )
							{
								// cached file could not be decoded, request it again
								DebugMsg.v(TAG, "requestToonThumbnail()");
								ToonListManager.requestToonThumbnail(id, url, i, this);						
							}
							else
							{
								// When the adapter cache refuses the bitmap, entries outside
								// first..last are evicted and the add is tried once more. The
								// second result is ignored.
								if( !mSearchToonAdapter.addThubmnailCache(id, i, bmp) )
								{
									DebugMsg.v(TAG, "addThubmnailCache");
									// remove unnecessary cache on top
									int listCount = SearchToonListManager.getInstance().size();
									mSearchToonAdapter.removeThubmnailCache(first, last, listCount);
									mSearchToonAdapter.addThubmnailCache(id, i, bmp);
								}
							}
						}
					}
				}
				
				// Recorded only when the loop finishes. After an exception the same range is tried
				// again.
				mBeforeThumbReqFirst = first;
				mBeforeThumbReqLast = last;
				
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}
		
	private void setSearchMode( int mode )
	{
		DebugMsg.i(TAG, "setSearchMode: " + mode );
		
		// The history is refreshed before its adapter is attached.
		if( mode == MODE_INPUT_KEYWORD ) {
			updateSearchKeywordList();
			mSearchListView.setAdapter( mKeywordAdapter );
		}
		else if( mode == MODE_SHOW_TOONLIST ) {
			mSearchListView.setAdapter( mSearchToonAdapter );
		}
		mSearchMode = mode;
	}
	

	/**
	 * An empty or blank keyword is ignored. Otherwise it is stored in the history before the
	 * request is sent.
	 */
	private void doSearch() {	
		String keyword = mSearchEditText.getText().toString();
		if( keyword != null ) {
			keyword = keyword.trim();	// remove leading and trailing spaces
			if( keyword.length() != 0 ) {
				ToonSearchKeywordList.getInstance().updateKeywordList( keyword );
				onSearchBegin();
				
				SearchToonListManager.getInstance_2().requestSearchToonList( keyword, this );
			}
		}
	}
	/**
	 * Shows the result adapter without changing mSearchMode. The mode becomes MODE_SHOW_TOONLIST
	 * only in onSearchEnd, so onScroll requests no thumbnails during a search.
	 */
	private void onSearchBegin()
	{
		SearchToonListManager.getInstance().clear();
		clearThumbnailCache();
		
		// switch list to mSearchToonAdapter  
		mSearchListView.setAdapter( mSearchToonAdapter );
		
		mNotExistTextView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mStartSearchBtn.setEnabled(false);
		// Taps are blocked until onSearchEnd.
		mSearchListView.setEnabled(false);
		hideVirtualKeyboard();
		
		mSearchState = SEARCH_STATE_ING;
	}
	
	private void hideVirtualKeyboard() {
		DebugMsg.v(TAG, "hideVirtualKeyboard()");
		InputMethodManager imMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if( imMgr.isActive() ) {
			imMgr.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		}	
	}

	/**
	 * Called on both success and failure. Either way the result list is left showing and the
	 * search state returns to wait.
	 */
	private void onSearchEnd()
	{
		mProgressBar.setVisibility(View.GONE);
		if( mSearchMode == MODE_SHOW_TOONLIST )
		{
			mSearchToonAdapter.notifyDataSetChanged();
		}else{
			setSearchMode( MODE_SHOW_TOONLIST );
		}
		mStartSearchBtn.setEnabled(true);
		mSearchListView.setEnabled(true);
		
		mSearchState = SEARCH_STATE_WAIT;
	}

	private void updateSearchKeywordList()
	{
		ArrayList<String> keywords = ToonSearchKeywordList.getInstance().getKeywordList();
		mSearchKeywordList.clear();
		if( keywords != null ) {
			DebugMsg.w(TAG, "getKeywordList().size() = " + keywords.size());
			// Copied in reverse, so the last entry of the stored list appears at the top.
			for( int i=keywords.size()-1; i>=0 ;i-- ) {
				String keyword = keywords.get( i );
				mSearchKeywordList.add( keyword );
			}
		}
		else
		{
			DebugMsg.w(TAG, "getKeywordList() is null");
		}
	}

	/**
	 * Success callback. An empty result shows the not-exist message.
	 */
	public void postUpdate()
	{
		DebugMsg.v(TAG, "postUpdate()");
		onSearchEnd();
		
		int searchListCnt = SearchToonListManager.getInstance().size();
		if( searchListCnt > 0 )
			mNotExistTextView.setVisibility(View.GONE);
		else
			mNotExistTextView.setVisibility(View.VISIBLE);
	}
	
	private void showNetworkErrorDialog() {
		this.showDialog(DIALOG_ID_NETWORK_ERROR);	
	}

	/**
	 * Failure callback. Shows the error dialog and still ends the search.
	 */
	public void onFailedResponse( Request request ) {
		DebugMsg.e(TAG, "onFailedResponse()");
		showNetworkErrorDialog();
		onSearchEnd();
	}

	public void thumbnailDownloaded(ThumbnailRequest request) {
		
		Bitmap bmp = request.getBitmap();
		if( bmp != null )
		{
			int position = request.getPosition();
			String id = request.getId();
			
			if( !mSearchToonAdapter.addThubmnailCache(id, position, bmp) )
			{
				// Eviction here keeps the currently visible rows, not the range of the original
				// request.
				int first = mSearchListView.getFirstVisiblePosition();
				int last = mSearchListView.getLastVisiblePosition();
				int listCount = mSearchListView.getCount();
				mSearchToonAdapter.removeThubmnailCache(first, last, listCount);
				mSearchToonAdapter.addThubmnailCache(id, position, bmp);
			}
			
			// The cache is filled first, then the visible row is updated.
			mSearchToonAdapter.updateThumbnail(id, position, bmp);
		}
	}

	public void thumbnailDownloadFailed(ThumbnailRequest request) {
		
	}
	
	/**
	 * Also forgets the last requested range so the next requestThumbnail runs.
	 */
	protected void clearThumbnailCache()
	{	
		mBeforeThumbReqFirst = -1;
		mBeforeThumbReqLast = -1;
		
		// Allows calls before the adapter exists.
		if( mSearchToonAdapter != null )
			mSearchToonAdapter.clearThumbnailCache();
	}

}
