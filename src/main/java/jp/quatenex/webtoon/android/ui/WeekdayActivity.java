/*
 * Activity for the weekday title list, whose tab index selects which titles are shown. It keeps a
 * static reference to the live instance from onCreate to onDestroy. setDefaultTab resets the sort
 * and thumbnail cache, then moves to today's tab. updateToonList copies the matching items from
 * the shared ToonListManager list into mToonListForView, then sorts them.
 */
package jp.quatenex.webtoon.android.ui;

import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.ToonListItem;
import jp.quatenex.webtoon.android.ui.customview.TitleView;
import jp.quatenex.webtoon.android.ui.data.ToonListManager;
import jp.quatenex.webtoon.android.ui.data.WebToonInfo;

/**
 * Weekday list screen. The first seven tabs list the titles updated on that day, Monday first;
 * the last lists the completed titles.
 */
public class WeekdayActivity extends ToonListActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static WeekdayActivity cWeekdayActivity;

    /**
     * A button's index in this array is the tab index held in mCurrentTabIndex.
     */
    private int[] mTabBtnIds = { R.id.MonBtn, R.id.TueBtn, R.id.WedBtn, R.id.ThrBtn,
            R.id.FriBtn, R.id.SatBtn, R.id.SunBtn, R.id.CompleteBtn };
    /**
     * Index-aligned with mTabBtnIds up to the last entry; the completed tab has no day.
     */
    private int[] mTabWeekdays = { WebToonInfo.SRVWD_MONDAY, WebToonInfo.SRVWD_TUESDAY,
            WebToonInfo.SRVWD_WEDENSDAY, WebToonInfo.SRVWD_THURSDAY, WebToonInfo.SRVWD_FRIDAY,
            WebToonInfo.SRVWD_SATURDAY, WebToonInfo.SRVWD_SUNDAY };
    /**
     * Equals mTabWeekdays.length, so updateToonList never reads mTabWeekdays at this index.
     */
    private static final int COMPLETE_TAB_INDEX = 7;

    public static WeekdayActivity getInstance() {
        return cWeekdayActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cWeekdayActivity = this;
    }

    protected void setContentLayout() {
        setContentView(R.layout.weekday);
    }

    public void onDestroy() {
        cWeekdayActivity = null;
        super.onDestroy();
    }

    /**
     * Selects today's weekday tab.
     */
    public void setDefaultTab() {
        sort(SORT_UPDATE);
        mTitleView.setComboText(getResources().getString(R.string.default_sort));

        // 썸네일 캐시 비우기
        clearThumbnailCache();

        // If today matches no entry, tab 0 (Monday) stays selected; the loop covers the seven days
        // only, so the completed tab is never picked here.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int tabIndex = 0;
        for (int i = 0; i < mTabWeekdays.length; i++) {
            if (mTabWeekdays[i] == today) {
                tabIndex = i;
            }
        }

        // check() on the already-checked tab fires no change event, so the list is reloaded
        // directly in that case.
        if (mCurrentTabIndex == tabIndex) setToonListAdapter();
        else mTabRadioGroup.check(mTabBtnIds[tabIndex]);
    }

    // Override ToonListActivity
    protected int[] getTabLineImageViewIds() {
        return new int[] { R.id.TabLine06 };
    }

    protected int getTabIndexByButtonId(int checkedId) {
        for (int i = 0; i < mTabBtnIds.length; i++) {
            if (mTabBtnIds[i] == checkedId) {
                return i;
            }
        }
        // -1 when the id belongs to none of the tab buttons.
        return -1;
    }

    // Override ToonListActivity
    protected void updateToonList() {

        final int listCount = ToonListManager.getInstance().size();

        // With an empty list the right title button and progress bar are left as they were.
        if (listCount > 0) {
            if (mTitleView != null) {
                mTitleView.setButtonEnabled(TitleView.TITLE_BTN_TOON_LIST_RIGHT, true);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        // The list is rebuilt from scratch on every call.
        mToonListForView.clear();

        for (int i = 0; i < listCount; i++) {
            ToonListItem item = ToonListManager.getInstance().get(i);
            // A null item ends the method at once, keeping only the earlier items and skipping the
            // sort and cache clearing.
            if (item == null) { return; }
            // The completed tab keeps titles with no weekday. Every other tab indexes the item's
            // weekday flags by its day constant; for example, tab 2 keeps items whose
            // getWeekday()[SRVWD_WEDENSDAY] is 1.
            if (mCurrentTabIndex == COMPLETE_TAB_INDEX) {
                if (item.getWeekdayCount() == 0) {
                    mToonListForView.add(item);
                }
            } else if (item.getWeekday()[mTabWeekdays[mCurrentTabIndex]] == 1) {
                mToonListForView.add(item);
            }
        }

        sort();
        clearThumbnailCache();
    }
}
