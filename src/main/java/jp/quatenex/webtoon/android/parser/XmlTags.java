/*
 * Gives each XML element the parser handles an int ID and a tag name, and pairs the two through
 * the elements array, where a FIELD_ID_ value is the index of its tag name. The star-score tags
 * keep a separate ID range starting at 0 that indexes starScoreElements instead. Every ID is built
 * by adding 1 to the one before, so IDs and array order must change together: adding a tag means
 * inserting its ID in the chain and its name at the same position in the array. FIELD_NAME_
 * constants left out of the arrays have no ID.
 */
package jp.quatenex.webtoon.android.parser;

public class XmlTags {

	/**
	 * Starts at 1 because slot 0 of the elements array holds the ggResult name, whose ID is
	 * FILED_ID_GGRESULT.
	 */
	public static final int FIELD_ID_RESULT_CODE = 1;
	public static final int FIELD_ID_RESULT_MESSAGE = 2;
	/**
	 * From here each ID is its predecessor plus 1, so TOTAL_COUNT is 3, TITLE 4 and so on.
	 * Inserting an ID mid-chain shifts every later value by one, and the elements array must then
	 * get a name at the same spot.
	 */
	public static final int FIELD_ID_TOTAL_COUNT = FIELD_ID_RESULT_MESSAGE + 1;
	public static final int FIELD_ID_TITLE = FIELD_ID_TOTAL_COUNT + 1;
	public static final int FIELD_ID_STARSCORE = FIELD_ID_TITLE + 1;
	public static final int FIELD_ID_GENRE = FIELD_ID_STARSCORE + 1;
	public static final int FIELD_ID_THUMBNAIL_URL = FIELD_ID_GENRE + 1;
	
	public static final int FIELD_ID_WEEKDAY_COUNT = FIELD_ID_THUMBNAIL_URL + 1;
	public static final int FIELD_ID_WEEKDAY_DAY = FIELD_ID_WEEKDAY_COUNT + 1;
	public static final int FIELD_ID_PAINTER = FIELD_ID_WEEKDAY_DAY + 1;
	public static final int FIELD_ID_SUBTITLE = FIELD_ID_PAINTER + 1;
	public static final int FIELD_ID_SYNOPSIS = FIELD_ID_SUBTITLE + 1;
	public static final int FIELD_ID_SERVICE_FLAG = FIELD_ID_SYNOPSIS + 1;
	
	public static final int FIELD_ID_MODIFY_DATE = FIELD_ID_SERVICE_FLAG + 1;
	public static final int FIELD_ID_ITEM_TITLE = FIELD_ID_MODIFY_DATE + 1;
	public static final int FIELD_ID_TITLEID = FIELD_ID_ITEM_TITLE + 1;
	
	public static final int FIELD_ID_VIEWCOUNT = FIELD_ID_TITLEID + 1;
	public static final int FIELD_ID_LINK = FIELD_ID_VIEWCOUNT + 1;
	public static final int FIELD_ID_LASTBUILDDATE = FIELD_ID_LINK + 1 ;
	public static final int FIELD_ID_VERSION = FIELD_ID_LASTBUILDDATE + 1;	
	/**
	 * ITEM works out to 21 and RESULT_INFO to 22, matching "item" and "resultInfo" at those
	 * positions in elements.
	 */
	public static final int FIELD_ID_ITEM = FIELD_ID_VERSION + 1;
	public static final int FIELD_ID_RESULT_INFO = FIELD_ID_ITEM + 1;
	public static final int FIELD_ID_NO = FIELD_ID_RESULT_INFO + 1;

	public static final int FIELD_ID_IMAGES_COUNT = FIELD_ID_NO + 1;
	public static final int FIELD_ID_IMAGE_FILESIZE = FIELD_ID_IMAGES_COUNT + 1;
	public static final int FIELD_ID_IMAGE_HEIGHT = FIELD_ID_IMAGE_FILESIZE + 1;
	public static final int FIELD_ID_IMAGE_WIDTH = FIELD_ID_IMAGE_HEIGHT + 1;
	public static final int FIELD_ID_IMAGE_URL = FIELD_ID_IMAGE_WIDTH + 1;
	public static final int FIELD_ID_IMAGE = FIELD_ID_IMAGE_URL + 1;
	public static final int FIELD_ID_STARSCORE_COUNT = FIELD_ID_IMAGE + 1;
	/**
	 * SEQUENCE is 31, the last of the title and image IDs; the notice IDs continue from 32.
	 */
	public static final int FIELD_ID_SEQUENCE = FIELD_ID_STARSCORE_COUNT + 1;
	
	public static final int FIELD_ID_NOTICE_SEQ = FIELD_ID_SEQUENCE + 1;
	public static final int FIELD_ID_NOTICE_URGENT = FIELD_ID_NOTICE_SEQ + 1;
	public static final int FIELD_ID_NOTICE_TYPE = FIELD_ID_NOTICE_URGENT + 1;
	public static final int FIELD_ID_NOTICE_TITLE = FIELD_ID_NOTICE_TYPE + 1;
	public static final int FIELD_ID_NOTICE_CONTENT = FIELD_ID_NOTICE_TITLE + 1;
	public static final int FIELD_ID_NOTICE_LINKURL = FIELD_ID_NOTICE_CONTENT + 1;
	public static final int FIELD_ID_NOTICE_UPDATEVERSION = FIELD_ID_NOTICE_LINKURL + 1;
	public static final int FIELD_ID_NOTICE_OSVERSION = FIELD_ID_NOTICE_UPDATEVERSION + 1;
	/**
	 * NOTICE is 40 and takes its tag name from FIELD_NAME_NOTICE_NOTICE, which is the entry at
	 * index 40.
	 */
	public static final int FIELD_ID_NOTICE = FIELD_ID_NOTICE_OSVERSION + 1;
	public static final int FIELD_ID_ORDERMANA = FIELD_ID_NOTICE + 1;
	
	public static final int FIELD_ID_NOTICE_DEVICE = FIELD_ID_ORDERMANA + 1;
	/**
	 * The final ID is 43, so elements must hold 44 names. Its slot holds FIELD_NAME_GENRE, whose
	 * value "genre" equals FIELD_NAME_ATT_GENRE_ITEM, so the same tag text sits at both index 6
	 * and index 43.
	 */
	public static final int FIELD_ID_ATT_GENRE_ITEM = FIELD_ID_NOTICE_DEVICE + 1;
	
	/**
	 * Shares the value 0 with FIELD_ID_STAR_SCORE_CODE; the two differ only in which array they
	 * index.
	 */
	public static final int FILED_ID_GGRESULT = 0;
	
	/**
	 * Star-score IDs run from 0 to 4 and index starScoreElements, which has exactly these five
	 * names in the same order.
	 */
	public static final int FIELD_ID_STAR_SCORE_CODE = 0;
	public static final int FIELD_ID_STAR_SCORE_MSG = FIELD_ID_STAR_SCORE_CODE + 1;
	public static final int FIELD_ID_STAR_SCORE_VOTE = FIELD_ID_STAR_SCORE_MSG + 1;
	public static final int FIELD_ID_STAR_SCORE_CNT = FIELD_ID_STAR_SCORE_VOTE + 1;
	public static final int FIELD_ID_STAR_SCORE_AVG = FIELD_ID_STAR_SCORE_CNT + 1;
	
	public static final String FIELD_NAME_ERROR = "error";
	/**
	 * Holds the same "code" text as FIELD_NAME_RESULT_CODE and FIELD_NAME_STAR_SCORE_CODE. Neither
	 * this nor FIELD_NAME_ERROR appears in the elements array, so neither has a FIELD_ID_.
	 */
	public static final String FIELD_NAME_CODE = "code";
	
	public static final String FIELD_NAME_RESULT_INFO = "resultInfo";
	public static final String FIELD_NAME_RESULT_CODE = "code";

	public static final String FIELD_NAME_RESULT_MESSAGE = "message";
	public static final String FIELD_NAME_MSG = "msg";
	public static final String FIELD_NAME_ITEM_TITLE = "itemTitle";
	public static final String FIELD_NAME_TOTAL_COUNT = "total";	
	public static final String FIELD_NAME_TITLE = "title";	
	public static final String FIELD_NAME_STARSCORE = "starScore";	
	public static final String FIELD_NAME_GENRE = "genre";	
	public static final String FIELD_NAME_ATT_GENRE = "attGenre";
	public static final String FIELD_NAME_ATT_GENRE_ITEM = "genre";
	public static final String FIELD_NAME_ATT_GENRE_LIST = "genreList";
	public static final String FIELD_NAME_THUMBNAIL_URL = "thumbnail";
	public static final String FIELD_NAME_STARSCORE_COUNT = "starScoreCount";
	public static final String FIELD_NAME_WEEKDAY_COUNT = "weekdayCount";
	public static final String FIELD_NAME_WEEKDAY_DAY = "day";
	public static final String FIELD_NAME_PAINTER = "painterId";
	public static final String FIELD_NAME_SUBTITLE = "subtitle";
	public static final String FIELD_NAME_SYNOPSIS = "synopsis";
	public static final String FIELD_NAME_SERVICE_FLAG = "serviceFlag";
	public static final String FIELD_NAME_MODIFY_DATE = "modifyDate";	
	public static final String FIELD_NAME_TITLEID = "titleId";
	public static final String FIELD_NAME_VIEWCOUNT = "viewCount";
	public static final String FIELD_NAME_LINK = "link";
	public static final String FIELD_NAME_LASTBUILDDATE = "lastBuildDate";
	/**
	 * "version" is also the value of FIELD_NAME_NOTICE_UPDATEVERSION, so indexes 20 and 38 of
	 * elements hold equal names. The name alone can't tell these two IDs apart.
	 */
	public static final String FIELD_NAME_VERSION = "version";
	
	public static final String FIELD_NAME_ITEM= "item";	
	public static final String FIELD_NAME_NO = "no";
	/**
	 * The tag "count" is the name behind FIELD_ID_IMAGES_COUNT, index 24.
	 */
	public static final String FIELD_NAME_IMAGE_COUNT = "count";
	public static final String FIELD_NAME_IMAGE_FILESIZE = "fileSize";
	public static final String FIELD_NAME_IMAGE_HEIGLT = "height";
	public static final String FIELD_NAME_IMAGE_WIDTH = "width";
	public static final String FIELD_NAME_IMAGE_URL = "url";
	public static final String FIELD_NAME_IMAGE = "image";
	
	public static final String FIELD_NAME_SEQUENCE = "sequence";
	
	/**
	 * Same text as FIELD_NAME_NOTICE_NOTICE; the elements array uses the latter, at index 40.
	 */
	public static final String FIELD_NAME_NOTICE = "notice";
	public static final String FIELD_NAME_GGRESULT = "ggResult";
	public static final String FIELD_NAME_NOTICE_NOTICE = "notice";
	public static final String FIELD_NAME_NOTICE_RESULT = "result";
	public static final String FIELD_NAME_NOTICE_TITLE = "noticeTitle";
	public static final String FIELD_NAME_NOTICE_URGENT = "urgent";
	public static final String FIELD_NAME_NOTICE_TYPE = "type";
	public static final String FIELD_NAME_NOTICE_CONTENT = "content";
	/**
	 * The link ID FIELD_ID_NOTICE_LINKURL (37) maps to the tag "updateurl", not to a name
	 * containing "link".
	 */
	public static final String FIELD_NAME_NOTICE_LINKURL = "updateurl";
	public static final String FIELD_NAME_NOTICE_UPDATEVERSION = "version";
	public static final String FIELD_NAME_NOTICE_DEVICE = "device";
	public static final String FIELD_NAME_NOTICE_OSVERSION = "osVersion";
	public static final String FIELD_NAME_NOTICE_SEQ = "seq";
	public static final String FIELD_NAME_ORDERMANA = "orderMana";
	
	
	public static final String FIELD_NAME_STAR_SCORE_CODE = "code";
	public static final String FIELD_NAME_STAR_SCORE_MSG = "msg";
	public static final String FIELD_NAME_STAR_SCORE_VOTE = "vote";
	public static final String FIELD_NAME_STAR_SCORE_CNT = "cnt";
	public static final String FIELD_NAME_STAR_SCORE_AVG = "avg";
	
	
	// Indexed by the FIELD_ID_ constants above
	public static final String[] elements = { FIELD_NAME_GGRESULT, FIELD_NAME_RESULT_CODE, FIELD_NAME_RESULT_MESSAGE , 
			FIELD_NAME_TOTAL_COUNT, FIELD_NAME_TITLE, FIELD_NAME_STARSCORE, FIELD_NAME_GENRE, FIELD_NAME_THUMBNAIL_URL , 
			FIELD_NAME_WEEKDAY_COUNT, FIELD_NAME_WEEKDAY_DAY, FIELD_NAME_PAINTER, FIELD_NAME_SUBTITLE,
			FIELD_NAME_SYNOPSIS, FIELD_NAME_SERVICE_FLAG, FIELD_NAME_MODIFY_DATE, FIELD_NAME_ITEM_TITLE,
			FIELD_NAME_TITLEID, FIELD_NAME_VIEWCOUNT, FIELD_NAME_LINK, FIELD_NAME_LASTBUILDDATE, FIELD_NAME_VERSION ,
			FIELD_NAME_ITEM, FIELD_NAME_RESULT_INFO, FIELD_NAME_NO, FIELD_NAME_IMAGE_COUNT, FIELD_NAME_IMAGE_FILESIZE,
			FIELD_NAME_IMAGE_HEIGLT, FIELD_NAME_IMAGE_WIDTH, FIELD_NAME_IMAGE_URL, FIELD_NAME_IMAGE, 
			FIELD_NAME_STARSCORE_COUNT, FIELD_NAME_SEQUENCE,
			FIELD_NAME_NOTICE_SEQ, FIELD_NAME_NOTICE_URGENT, FIELD_NAME_NOTICE_TYPE , FIELD_NAME_NOTICE_TITLE , 
			FIELD_NAME_NOTICE_CONTENT, FIELD_NAME_NOTICE_LINKURL , FIELD_NAME_NOTICE_UPDATEVERSION ,
			FIELD_NAME_NOTICE_OSVERSION, FIELD_NAME_NOTICE_NOTICE, FIELD_NAME_ORDERMANA, FIELD_NAME_NOTICE_DEVICE , FIELD_NAME_GENRE				
			};
	
	// Indexed by the FIELD_ID_STAR_SCORE_ constants above
	public static final String[] starScoreElements = { FIELD_NAME_STAR_SCORE_CODE , FIELD_NAME_STAR_SCORE_MSG , 
		FIELD_NAME_STAR_SCORE_VOTE , FIELD_NAME_STAR_SCORE_CNT , FIELD_NAME_STAR_SCORE_AVG
	};
}
