/*
 * Shows the toon list filtered by genre, using three tabs: the first two have fixed genre ids, and
 * the third takes its id and label from a pull-down selector of two grids. updateToonList filters
 * ToonListManager's full list down to the items matching the current tab's genre id, shows or
 * hides the no-data view and sorts the result. Picking a grid item rewrites the third tab's id and
 * label, checks that tab and rebuilds the list. The third tab's id and label survive recreation
 * through the saved-instance bundle. A static reference exposes the live instance between onCreate
 * and onDestroy.
 */
package jp.quatenex.webtoon.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.ui.adapter.GenreSubCategoryAdapter;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.data.GenreItem;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;

public class GenreActivity extends ToonListActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    private static GenreActivity cGenreActivity;
    
    private RadioButton[] mTabBtns;
    /**
     * Parallel to mTabGenreIds: index i of each array describes the same tab, and only the entry
     * at SELECTED_GENRE_TAB_INDEX is changed at run time.
     */
    private int[] mTabBtnIds = { R.id.FantasyBtn, R.id.GagBtn, R.id.SelectedGenreBtn };
    private String[] mTabGenreIds = { "3", "2", "5" };
    private static final String SELECTED_GENRE_KEY = "selectedGenre";
    private static final String SELECTED_GENRE_NAME_KEY = "selectedGenreName";
    private static final int SELECTED_GENRE_TAB_INDEX = 2;

    private Button mGenreSelectorToggleBtn;
    private LinearLayout mGenreSelectorLayout;
    
    private GridView mAttrGenreView;
    private GridView mOriginalGenreView;
    
    private GenreSubCategoryAdapter mAttrGenreAdapter;
    private GenreSubCategoryAdapter mOriginalGenreAdapter;
    
    private LinearLayout mNoDataLayout;
    private TextView mNoDataTextView;

    /**
     * Returns null before onCreate and after onDestroy; callers must check for that.
     */
    public static GenreActivity getInstance() {
        return cGenreActivity;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        cGenreActivity = this;
        
        setDefaultTab();
        if (savedInstanceState != null) {
            String selectedGenreId = savedInstanceState.getString(SELECTED_GENRE_KEY);
            String selectedGenreName = savedInstanceState.getString(SELECTED_GENRE_NAME_KEY);
            // The id is restored here, together with the third tab's label when one was saved.
            if (!StringUtils.isEmpty(selectedGenreId)) {
                if (selectedGenreName != null) setSelectedGenre(selectedGenreId, selectedGenreName);
                else setSelectedGenreId(selectedGenreId);
            }
        }
    }
    
    /**
     * The id is always saved. The label is saved only once the tab buttons exist, because
     * setSelectedGenre needs them.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SELECTED_GENRE_KEY, getSelectedGenreId());
        if (mTabBtns != null && mTabBtns[SELECTED_GENRE_TAB_INDEX] != null) {
            CharSequence selectedGenreName = mTabBtns[SELECTED_GENRE_TAB_INDEX].getText();
            if (selectedGenreName != null) outState.putString(SELECTED_GENRE_NAME_KEY, selectedGenreName.toString());
        }
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Looks up the tab buttons in the order of mTabBtnIds, then resets the third tab to id "5"
     * with the Drama label. Each grid adapter is created with that id as its initial highlight.
     */
    protected void setContentLayout() {
        setContentView(R.layout.genre);

        mNoDataLayout = (LinearLayout) findViewById(R.id.NotExistLayout);
        mNoDataTextView = (TextView) findViewById(R.id.no_exist_data);
        
        mTabBtns = new RadioButton[mTabBtnIds.length];
        for (int i = 0; i < mTabBtns.length; i++) {
            mTabBtns[i] = (RadioButton) findViewById(mTabBtnIds[i]);
        }

        setSelectedGenre("5", getResources().getString(R.string.Drama));
        
        mGenreSelectorToggleBtn = (Button) findViewById(R.id.GenreSelectorToggleBtn);
        mGenreSelectorToggleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleGenreSelector();
            }
        });
        
        mGenreSelectorLayout = (LinearLayout) findViewById(R.id.GenreSelectorLayout);
        mGenreSelectorLayout.setVisibility(View.GONE);
        // A tap on the selector layout outside the grids closes the selector.
        mGenreSelectorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideGenreSelector();
            }
        });
        
        mAttrGenreView = (GridView) findViewById(R.id.AttrGenreGrid);
        mAttrGenreAdapter = new GenreSubCategoryAdapter(this, GenreItem.getAttrGenreItems(this), getSelectedGenreId());
        mAttrGenreView.setAdapter(mAttrGenreAdapter);
        // Items with id "0" are ignored. setToonListAdapter is called directly because checking
        // the tab that is already checked does not fire a change event.
        mAttrGenreView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GenreItem genreItem = (GenreItem)mAttrGenreAdapter.getItem(position);
                if (genreItem == null || "0".equals(genreItem.getGenreId())) return;
                setSelectedGenre(genreItem.getGenreId(), genreItem.getGenreName());
                changeTabToSelectedGenre();
                setToonListAdapter();
            }
            
        });
        
        mOriginalGenreView = (GridView) findViewById(R.id.OriginalGenreGrid);
        mOriginalGenreAdapter = new GenreSubCategoryAdapter(this, GenreItem.getOriginalGenreItems(this), getSelectedGenreId());
        mOriginalGenreView.setAdapter(mOriginalGenreAdapter);
        mOriginalGenreView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GenreItem genreItem = (GenreItem)mOriginalGenreAdapter.getItem(position);
                if (genreItem == null || "0".equals(genreItem.getGenreId())) return;
                setSelectedGenre(genreItem.getGenreId(), genreItem.getGenreName());
                changeTabToSelectedGenre();
                setToonListAdapter();
            }
            
        });
        
    }
    
    public void onPause() {
        super.onPause();
        // Cancels every pending data request so that none completes while the screen is paused.
        DataController.getInstance().cancelRequestAll(ReqType.STATE_PAUSED);
    }

    public void onDestroy() {
        cGenreActivity = null;
        super.onDestroy();
    }
    
    /**
     * Resets the sort to update order and clears the thumbnail cache. If tab 0 is already current,
     * the list is rebuilt here; otherwise checking tab 0 hands the switch to the radio group's
     * change handling.
     */
    public void setDefaultTab() {
        sort(SORT_UPDATE);
        mTitleView.setComboText(getResources().getString(R.string.default_sort));

        // 썸네일 캐시 비우기
        clearThumbnailCache();
        
        if (mCurrentTabIndex == 0) setToonListAdapter();
        else mTabRadioGroup.check(mTabBtnIds[0]);
    }
    
    // Override ToonListActivity
    protected int[] getTabLineImageViewIds() {
        return mTabLineId;
    }
    
    /**
     * Maps a button id to its tab index; an id not in mTabBtnIds gives -1.
     */
    protected int getTabIndexByButtonId(int checkedId) {
        for (int i = 0; i < mTabBtnIds.length; i++) {
            if (mTabBtnIds[i] == checkedId) {
                return i;
            }
        }
        return -1;
    }
    
    // Override ToonListActivity
    protected void updateToonList() {

        final int listCount = ToonListManager.getInstance().size();

        // The sort button (TITLE_BTN_TOON_LIST_RIGHT) is enabled and the progress bar hidden only when the source
        // list has items.
        if (listCount > 0) {
            if (mTitleView != null) {
                mTitleView.setButtonEnabled(TitleView.TITLE_BTN_TOON_LIST_RIGHT, true);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        // The view list is emptied first so that items from the previous tab do not remain.
        mToonListForView.clear();
        
        // For example, with the third tab set to "12", an item matches if isAttGenre("12") holds
        // or if its genre equals "12". All three initial ids are digits, so the attribute test is
        // tried for each.
        String tabGenreId = mTabGenreIds[mCurrentTabIndex];
        
        boolean isAttGenre = false;
        
        if (TextUtils.isDigitsOnly(tabGenreId)) {
            isAttGenre = true;
        }
        
        for (int i = 0; i < listCount; i++) {
            ToonListItem item = ToonListManager.getInstance().get(i);
            if (item == null) { return; }
            if (isAttGenre && item.isAttGenre(tabGenreId)) {
                mToonListForView.add(item);
            } else if (item.getGenre().equals(tabGenreId)) {
                mToonListForView.add(item);
            }
        }
        
        final int createdListCount = mToonListForView.size();
        if (createdListCount == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.GONE);
        }
        
        sort();
        clearThumbnailCache();
    }

    /**
     * Any tab change closes the genre selector.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        hideGenreSelector();
    }

    private void changeTabToSelectedGenre() {
        mTabRadioGroup.check(mTabBtnIds[SELECTED_GENRE_TAB_INDEX]);
        hideGenreSelector();
    }
    
    /**
     * A null id or name leaves both the id and the label unchanged. The tab buttons must already
     * have been looked up in setContentLayout.
     */
    private void setSelectedGenre(String genreId, String genreName) {
        if (genreId == null) return;
        if (genreName == null) return;
        setSelectedGenreId(genreId);
        mTabBtns[SELECTED_GENRE_TAB_INDEX].setText(genreName);
    }
    
    /**
     * Changes only the id that the third tab filters by; its label is left as it was.
     */
    private void setSelectedGenreId(String selectedGenreId) {
        mTabGenreIds[SELECTED_GENRE_TAB_INDEX] = selectedGenreId;
    }
    
    private String getSelectedGenreId() {
        return mTabGenreIds[SELECTED_GENRE_TAB_INDEX];
    }
    
    /**
     * Each grid highlights the third tab's genre only while that tab is checked; otherwise both
     * grids show no highlight.
     */
    private void showGenreSelector() {
        if (mAttrGenreAdapter != null) {
            if (mTabRadioGroup.getCheckedRadioButtonId() == 
                mTabBtnIds[SELECTED_GENRE_TAB_INDEX]) {
                mAttrGenreAdapter.setSelectedGenreId(getSelectedGenreId());
            } else {
                mAttrGenreAdapter.setSelectedGenreId(null);
            }
        }
        if (mOriginalGenreAdapter != null) {
            if (mTabRadioGroup.getCheckedRadioButtonId() == 
                mTabBtnIds[SELECTED_GENRE_TAB_INDEX]) {
                mOriginalGenreAdapter.setSelectedGenreId(getSelectedGenreId());
            } else {
                mOriginalGenreAdapter.setSelectedGenreId(null);
            }
        }
        mGenreSelectorLayout.setVisibility(View.VISIBLE);
        mAttrGenreView.setVisibility(View.VISIBLE);
        mOriginalGenreView.setVisibility(View.VISIBLE);
        mGenreSelectorToggleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.genre_selector_up_btn));
    }
    
    private void hideGenreSelector() {
        mGenreSelectorLayout.setVisibility(View.GONE);
        mAttrGenreView.setVisibility(View.GONE);
        mOriginalGenreView.setVisibility(View.GONE);
        mGenreSelectorToggleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.genre_selector_down_btn));
    }
    
    /**
     * Uses the selector layout's visibility as the open or closed state.
     */
    private void toggleGenreSelector() {
        if (mGenreSelectorLayout.getVisibility() == View.GONE)
            showGenreSelector();
        else 
            hideGenreSelector();
    }
    
}
