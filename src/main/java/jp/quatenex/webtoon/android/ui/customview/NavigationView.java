/*
 * Four-button radio navigation bar whose positions 0–3 map to button ids through mBtnId, in the
 * order given by the NAVID_ constants. On construction, it checks the button for MainActivity's
 * current tab index. A click converts the button id back to an index, stores it as MainActivity's
 * current tab, and then notifies the registered listener. MainActivity is fetched once, at
 * construction. If it is null then, tab syncing is skipped for this view's lifetime.
 */
package jp.quatenex.webtoon.android.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * 네비게이션 메뉴를 나타내는 뷰 클래스
 */
public class NavigationView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the NAVID_ index of the clicked button after MainActivity's tab index has been
     * updated.
     */
    public interface IOnNavigationListener {
        void onNavigation(int navi);
    }

    public static final int NAVID_WEEKDAY        = 0;                    ///< 메인 네비게이션 ID 요일별 웹툰
    public static final int NAVID_GENRE          = 1;                    ///< 메인 네비게이션 ID 컨텐츠별 웹툰
    public static final int NAVID_MYWEBTOON      = 2;                    ///< 메인 네비게이션 ID 나의 웹툰
    public static final int NAVID_SETTING        = 3;                    ///< 메인 네비게이션 ID 설정
    private static final String TAG = "NavigationView";
    private View mNaviView;
    private RadioGroup mRadioGroup;
    private MainActivity mMainActivity;
    private IOnNavigationListener mListener;
    /**
     * The order must match the NAVID_ constants, because position i holds the button id for index
     * i.
     */
    private final int[] mBtnId = new int[] {
        R.id.WeekdayBtn, R.id.GenreBtn, R.id.MyWebtoonBtn, R.id.SettingBtn
    };
    private int mCurrentNaviId;
    private Button[] mNaviButton;

    public NavigationView(Context context) {
        super(context);
        initNavigationView(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigationView(context);
    }

    private void initNavigationView(Context context)
    {
        LayoutInflater oInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNaviView = oInflater.inflate(R.layout.navigation, this, false);
        addView(mNaviView);
        mRadioGroup = (RadioGroup)mNaviView.findViewById(R.id.NaviRadioGroup);

        // 현재 설정 확인
        mMainActivity = MainActivity.getInstance();
        if (mMainActivity != null) {
            // Runs before any click listener is attached, so restoring the selection here never
            // triggers setCurrentNavi or the navigation listener.
            check(mMainActivity.getCurrentTabIndex());
        }

        // 각각의 버튼이 onClickListener를 적용. mBtnId의 길이만큼 반복문 동작. 
        mNaviButton = new Button[mBtnId.length];
        for (int i = 0; i < mNaviButton.length; i++) {
            mNaviButton[i] = (Button)mNaviView.findViewById(mBtnId[i]); 
            mNaviButton[i].setOnClickListener(this);

            mNaviButton[i].setFocusable(false);
        }
    }

    private int getBtnIdByIndex(int a_nIndex)
    {
        // NAVID_SETTING (3) is the last index of mBtnId. Out-of-range values such as 4 or -1
        // return -1.
        if (a_nIndex >= 0 && a_nIndex <= NAVID_SETTING ) {
            return mBtnId[a_nIndex];
        }
        else {
            return -1;
        }    
    }

    private int getIndexByBtnId(int a_nBtnId)
    {
        int nIndex;
        int nId;

        // Linear scan over the four ids; returns -1 when the id is not one of them.
        for (nIndex = 0; nIndex < mBtnId.length; nIndex++) {
            nId = mBtnId[nIndex];
            if (a_nBtnId == nId) {
                return nIndex;
            }
        }
        return -1;
    }

    private void check(int a_nNavi)
    {
        int nBtnId = getBtnIdByIndex(a_nNavi); 

        // Resource ids are positive, so this only filters the -1 miss. An invalid index leaves the
        // current selection as it is.
        if (nBtnId >= 0) {
            mRadioGroup.check( nBtnId );
        }
    }

    public void setOnNavigationListener(IOnNavigationListener a_oListener)
    {
        mListener = a_oListener; 
    }

    private void setCurrentNavi(int a_nBtnId)
    {
        mCurrentNaviId = getIndexByBtnId(a_nBtnId);

        // MainActivity is updated before the listener runs. Both steps are skipped if their target
        // is null.
        if (mMainActivity != null) {
            mMainActivity.setCurrentTabIndex(mCurrentNaviId);
        }
        if (mListener != null) {
            mListener.onNavigation(mCurrentNaviId);
        }
    }

    @Override
    public void onClick(View a_oView) {
        DebugMsg.v(TAG, "onClick()");

        // Only the four buttons carry this listener, so the id always maps to an index from 0 to
        // 3.
        setCurrentNavi(a_oView.getId());
    }
}
