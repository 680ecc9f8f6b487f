/*
 * Notice popup screen that adds nothing to PopupNoticeShowingActivity.
 */
package jp.quatenex.webtoon.android.notice;

import jp.quatenex.common.android.popupnotice.PopupNoticeShowingActivity;

public class WebToonNoticeShowingActivity extends PopupNoticeShowingActivity {
}
