/*
 * Collects the app's fixed storage locations, file names, server endpoints, request state codes
 * and priority codes. It also picks the notice and statistics endpoints from the build setting.
 * The storage roots are read from Environment once, when the class is first loaded, and every
 * directory below is built from them by string concatenation. The two notice getters only read
 * WebtoonBuild.NOTICE_SERVER_TYPE, while getNstateStatusList also writes the chosen phase into
 * AppConfig, so calling it changes global configuration.
 */
package jp.quatenex.webtoon.android.net;

import android.os.Environment;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.webtoon.android.WebtoonBuild;

public class ReqType {
	
	/**
	 * Both roots are fixed when the class is initialized, so a later storage change is not
	 * reflected in any path below.
	 */
	public static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString();
	public static final String INTERNAL_STORAGE = Environment.getDataDirectory().toString();
	
	/**
	 * Each directory constant ends with a slash, so a file name such as TOONLIST_FILENAME can be
	 * appended directly.
	 */
	public static final String INTERNAL_DATA_PATH = INTERNAL_STORAGE + "/data/jp.quatenex.webtoon.android/";
	public static final String EXTERNAL_DATA_PATH = EXTERNAL_STORAGE + "/Android/data/jp.quatenex.webtoon.android/";
	
	/**
	 * cache 디렉토리.
	 */
	public static final String TOON_CACHE_DIR = EXTERNAL_DATA_PATH + "cache/";
	public static final String TOONLIST_DIR = EXTERNAL_DATA_PATH + "data/";
	public static final String TOON_PREFS_DIR = INTERNAL_DATA_PATH + "shared_prefs/";
	public static final String TOON_LIST_THUMBNAIL_DIR = EXTERNAL_DATA_PATH + "data/main/thumbnail/";
	public static final String TOON_TEMPORORY_IMAGE_DIR = EXTERNAL_DATA_PATH + "data/image/";
	
	public static final String TOON_CONTENTLIST_DIR = EXTERNAL_DATA_PATH + "data/contents/";
	/**
	 * Same folder as TOON_CONTENTLIST_DIR, so content lists and their thumbnails share one
	 * directory.
	 */
	public static final String TOON_CONTENTLIST_THUMBNAIL_DIR = TOON_CONTENTLIST_DIR;
	
	public static final String TOON_IMAGE_DIR = TOON_CACHE_DIR + "image/";
	
	public static final String TOONIMAGE_CRYPTO_EXTENTION = ".enc";
	public static final String TOONIMAGE_EXTENTION = ".jpg";
	public static final String TOONTHUMBNAIL_EXTENTION = ".jpg";

	public static final String TOONLIST_FILENAME = "WebToonList.xml";
	public static final String TOONCONTENTLIST_FILENAME = "WebToonContentList.xml";

	public static final String TOONNOTICE_FILENAME = "notice.xml";
	
	public static final String TOONLIST_URL_CACHED = "http://api.comics.example/api/apigateway_webtoon_titlelist.nhn";
	/**
	 * This part ends with an open titleid= parameter and TOONCONTENTLIST_URL2_CACHED starts with
	 * &, so the two fit together as first part + title id + second part.
	 */
	public static final String TOONCONTENTLIST_URL_CACHED = "http://api.comics.example/apigateway_webtoon_list.nhn?titleid=";
	public static final String TOONCONTENTLIST_URL2_CACHED = "&imgSplitHeight=1600";
	
	public static final String GET_START_SCORE = "http://api.comics.example/api/apigateway_get_starscore.nhn";
	public static final String SET_START_SCORE = "http://api.comics.example/api/apigateway_set_starscore.nhn";
	
	public static final String TOONSEARCH_URL = "http://api.comics.example/apigateway_search.nhn?keyword=";
	
	/**
	 * Non-failure states use 0 to 3, while failure codes run from 0x0064 (100) to 0x0067 (103),
	 * which keeps the two groups apart.
	 */
	public static final int STATE_NONE = 0x0000;
	public static final int STATE_SUCCESS = 0x0001;
	public static final int STATE_PAUSED = 0x0002;
	public static final int STATE_CANCELED = 0x0003;
	public static final int STATE_FAILURE = 0x0064;
	public static final int STATE_FAILURE_INVALID_REQUEST = 0x0065;
	public static final int STATE_FAILURE_CONNECTION = 0x0066;
	public static final int STATE_FAILURE_IOEXCEPTION = 0x0067;
	
	/**
	 * Higher values rank higher, and 0 marks a priority that was not set.
	 */
	public static final int PRIORITY_UNDEFINE = 0;
	public static final int PRIORITY_LOW = 1;
	public static final int PRIORITY_NORMAL = 2; 
	public static final int PRIORITY_HIGH = 3;
	
	/* 공지사항 서비스 관련*/
	public static final String NOTICE_SERVICE_NAME					= "webtoon";
	
	public static final String URL_NOTICE_POPUP_REAL 				= "http://notice.example/notice/list.nhn";
	public static final String URL_NOTICE_POPUP_ALPHA 				= "http://dev-board.example:20093/notice/list.nhn";
	public static final String URL_NOTICE_POPUP_BETA 				= "http://notice-beta.example/notice/list.nhn";
	
	public static final String URL_NOTICE_LIST_REAL 				= "http://board.example/mobile";
	public static final String URL_NOTICE_LIST_ALPHA 				= "http://dev-board.example:20180/mobile";
	public static final String URL_NOTICE_LIST_BETA 				= "http://board-beta.example/mobile";
	
	/**
	 * Returns the notice popup endpoint for the configured server type, and any value other than
	 * BETA or ALPHA falls to the real endpoint.
	 */
	public static String getUrlNoticePopupList() {
		String url = URL_NOTICE_POPUP_REAL;
		switch(WebtoonBuild.NOTICE_SERVER_TYPE) {
			case BETA:
				url = URL_NOTICE_POPUP_BETA;
				break;
			case ALPHA:
				url = URL_NOTICE_POPUP_ALPHA;
				break;
			case REAL:
			default:
				url = URL_NOTICE_POPUP_REAL;
				break;
		}
		return url;
	}
	
	/**
	 * Same selection as getUrlNoticePopupList, but for the notice board list endpoint.
	 */
	public static String getUrlNoticeBBSList() {
		String url = URL_NOTICE_LIST_REAL;
		switch(WebtoonBuild.NOTICE_SERVER_TYPE) {
			case BETA:
				url = URL_NOTICE_LIST_BETA;
				break;
			case ALPHA:
				url = URL_NOTICE_LIST_ALPHA;
				break;
			case REAL:
			default:
				url = URL_NOTICE_LIST_REAL;
				break;
		}
		return url;
	}
	
	/**
	 * nstate phase 설정
	 */
	public static Phase getNstateStatusList() {
		// Falls back to RELEASE for any server type not matched below, and leaves AppConfig
		// untouched in that case.
		Phase ph = Phase.RELEASE;
		switch (WebtoonBuild.NSTATE_PHRASE_TYPE) {
		case ALPHA:
			ph = Phase.ALPHA;
			AppConfig.setNstatPhase(Phase.ALPHA);
			AppConfig.setPhase(Phase.ALPHA);
			break;
		case BETA:
			ph = Phase.BETA;
			AppConfig.setNstatPhase(Phase.BETA);
			AppConfig.setPhase(Phase.BETA);
			break;
		// No break here: REAL sets both AppConfig phases to RELEASE and then falls through to
		// default, which sets the returned phase to RELEASE.
		case REAL:
			AppConfig.setNstatPhase(Phase.RELEASE);
			AppConfig.setPhase(Phase.RELEASE);
		default:
			ph = Phase.RELEASE;
			break;
		}
		return ph;
	}
}
