/*
 * Central constants for the notice board client: message text in four language variants, default
 * network settings used by BBSNoticeNetConfig, String.format templates for the API URLs, JSON
 * field keys, asset image paths, and enums that convert between wire strings or bytes and typed
 * values. The only logic is in the enum lookups, whose fromString methods fall back to a default
 * member instead of returning null. The enum constants have public setters, so a change made
 * through one reference is seen by every user of that constant.
 */
package jp.quatenex.android.navernotice.bbs;

import java.util.Locale;

public class BBSNoticeConstants {
    /**
     * Title for the notice screen, written as Unicode escapes; unlike the messages below it has no
     * per-language variants.
     */
    public static final String NOTICE_ACTIVITY_TITLE = "\u304a\u77e5\u3089\u305b";

    //Default Notice Config
    public static final String LOADING_TEXT_JA = "\u8aad\u307f\u8fbc\u307f\u4e2d...";
    /**
     * Each message below comes in _JA, _EN, _KO and _ZH forms. These match the languages
     * BBSNoticeNetConfig.setLocale keeps (ja, en, ko, and zh except country TW); it replaces any
     * other locale with DEFAULT_LOCALE.
     */
    public static final String LOADING_TEXT_EN = "Now Loading...";
    public static final String LOADING_TEXT_KO = "\uB85C\uB529\uC911...";
    public static final String LOADING_TEXT_ZH = "\u6B63\u5728\u52A0\u8F7D\u4E2D...";
    public static final String NETWORK_ERROR_JA = "\u30b5\u30fc\u30d0\u30fc\u3078\u63a5\u7d9a\u3067\u304d\u307e\u305b\u3093\u3002\n\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
    public static final String NETWORK_ERROR_EN = "Unable to access server. Please check you internet connection.";
    public static final String NETWORK_ERROR_KO = "\uC11C\uBC84\uC5D0 \uC811\uC18D\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4. \uB124\uD2B8\uC6CC\uD06C \uC0C1\uD0DC\uB97C \uD655\uC778\uD574\uC8FC\uC138\uC694.";
    public static final String NETWORK_ERROR_ZH = "\u65E0\u6CD5\u8FDE\u63A5\u670D\u52A1\u5668\u3002\u8BF7\u786E\u8BA4\u7F51\u7EDC\u8FDE\u63A5\u3002";
    public static final String FETCHING_ERROR_JA = "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30a8\u30e9\u30fc\u306e\u305f\u3081\u304a\u77e5\u3089\u305b\u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3002 \u3057\u3070\u3089\u304f\u7d4c\u3063\u3066\u304b\u3089\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002";
    public static final String FETCHING_ERROR_EN = "Unable to load notice due to network error. Please try again later.";
    public static final String FETCHING_ERROR_KO = "\ub124\ud2b8\uc6cc\ud06c \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc5ec \uacf5\uc9c0\uc0ac\ud56d\uc744 \ud45c\uc2dc\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\ubcf4\uc138\uc694.";
    public static final String FETCHING_ERROR_ZH = "\u7f51\u7edc\u53d1\u751f\u9519\u8bef\u65e0\u6cd5\u663e\u793a\u901a\u77e5\u4fe1\u606f\u3002\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002";
    public static final String FETCHING_MORE_JA = "\u3055\u3089\u306b\u8aad\u307f\u8fbc\u3080...";
    public static final String FETCHING_MORE_EN = "More...";
    public static final String FETCHING_MORE_KO = "\ub354\ubcf4\uae30...";
    public static final String FETCHING_MORE_ZH = "\u663e\u793a\u66f4\u591a...";
    public static final String NO_NOTICES_JA = "\u307e\u3060\u8868\u793a\u3067\u304d\u308b\u304a\u77e5\u3089\u305b\u304c\u3042\u308a\u307e\u305b\u3093\u3002";
    public static final String NO_NOTICES_EN = "No Notice";
    public static final String NO_NOTICES_KO = "\uacf5\uc9c0\uc0ac\ud56d\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.";
    public static final String NO_NOTICES_ZH = "\u8fd8\u6ca1\u6709\u53ef\u4ee5\u663e\u793a\u7684\u901a\u77e5\u4fe1\u606f\u3002";
    /**
     * Code-string form of the default language; it agrees with DEFAULT_LOCALE, whose language is
     * also "en".
     */
    public static final String DEFAULT_LANGUAGE_CODE = "en";
    public static final String DEFAULT_SERVICE_ID = "messenger";
    /**
     * A new BBSNoticeNetConfig starts with this base URL until setBaseURL replaces it. It has no
     * trailing slash because each API_URL_ template adds its own "/" after the first %s.
     */
    public static final String DEFAULT_API_DOMAIN = "http://bbs-dev.example:20180/mobile";
    /**
     * Fallback locale. BBSNoticeNetConfig uses it for a null locale, for a language other than ja,
     * en, ko or zh, and for zh with country TW.
     */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    /**
     * Initial defaultPageSize of every new BBSNoticeNetConfig.
     */
    public static final int DEFAULT_PAGE_SIZE = 15;

    /**
     * The stored key is "read_notices", which is spelled differently from the constant name, so
     * search for the string value when tracing saved data.
     */
    public static final String PREF_READED_NOTICES = "read_notices";
    public static final String LOG_TAG = "NaverBBSNotice";

    /**
     * Pairs a byte flag (1 or 0) with the matching boolean, so the two toPseudoBoolean overloads
     * can convert either form to a typed value.
     */
    public enum PseudoBoolean {
        TRUE((byte) 1, true),
        FALSE((byte) 0, false);

        private byte byteValue;
        private boolean booleanValue;

        PseudoBoolean(byte byteVal, boolean booleanVal) {
            byteValue = byteVal;
            booleanValue = booleanVal;
        }

        /**
         * The setters change the enum singleton itself, so a new value applies everywhere TRUE or
         * FALSE is used from then on.
         */
        public void setByteValue(byte byteValue) {
            this.byteValue = byteValue;
        }

        public byte getByteValue() {
            return byteValue;
        }

        public void setBooleanValue(boolean booleanValue) {
            this.booleanValue = booleanValue;
        }

        public boolean getBooleanValue() {
            return booleanValue;
        }

        /**
         * Only 0x00 maps to FALSE; every other byte, for example 0x01 or 0x7F, maps to TRUE.
         */
        public static PseudoBoolean toPseudoBoolean(byte val) {
            return (val == 0x00) ? PseudoBoolean.FALSE : PseudoBoolean.TRUE;
        }

        public static PseudoBoolean toPseudoBoolean(boolean val) {
            return (val == false) ? PseudoBoolean.FALSE : PseudoBoolean.TRUE;
        }
    }

    /**
     * Plain byte constants equal to the values PseudoBoolean.TRUE and FALSE are constructed with,
     * for code that needs a compile-time byte.
     */
    public static final byte PSEUDO_BOOLEAN_TRUE = 0x01;
    public static final byte PSEUDO_BOOLEAN_FALSE = 0x00;

    // Constants for formatting url request
    //URL Of API Server(Target of listing)
    public static final String API_URL_NOTICE_LIST =
            "%s/board/%s/%s/?%s";

    /**
     * The list template's fourth %s receives a whole query string. The count and body templates
     * instead take a base URL plus three path segments and fix format=json themselves.
     */
    public static final String API_URL_NEW_NOTICE_COUNT =
            "%s/count/%s/%s/%s/?format=json";

    public static final String API_URL_NOTICE_BODY =
            "%s/document/%s/%s/%s/?format=json";

    /**
     * Wire names used by ApiFormat; fromString matches against these exactly.
     */
    public static final String STRING_VALUE_XML = "xml";
    public static final String STRING_VALUE_JSON = "json";
    public static final String STRING_VALUE_SANS_SERIF = "sans-serif";

    public static final String STRING_VALUE_EMPTY = "";
    public static final String STRING_VALUE_UTF_8 = "utf-8";
    public static final String STRING_VALUE_DATE = "date";
    public static final String STRING_VALUE_READ_COUNT = "readCount";
    public static final String STRING_VALUE_RECOMMEND_COUNT = "recommendCount";
    /**
     * Query parameter names for the list request. They hold the same strings as KEY_PAGE_SIZE,
     * KEY_PAGE and KEY_SORT_TYPE below.
     */
    public static final String STRING_VALUE_JBD_PAGE_SIZE = "pageSize";
    public static final String STRING_VALUE_JBD_PAGE = "page";
    public static final String STRING_VALUE_JBD_SORT_TYPE = "sortType";
    public static final String STRING_VALUE_JBD_FORMAT = "format";

    public enum ApiFormat {
        XML(STRING_VALUE_XML),
        JSON(STRING_VALUE_JSON);

        private String type;

        private ApiFormat(String typeStr) {
            this.type = typeStr;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Uses case-sensitive equals, so "json" gives JSON, while "JSON", an unknown string or
         * null all fall through to XML.
         */
        public static ApiFormat fromString(String toFind) {
            for (ApiFormat a : ApiFormat.values()) {
                if (a.getType()
                        .equals(toFind))
                    return a;
            }

            return XML;
        }
    }

    public enum NoticeSortType {
        DATE(STRING_VALUE_DATE),
        READ_COUNT(STRING_VALUE_READ_COUNT),
        RECOMMEND_COUNT(STRING_VALUE_RECOMMEND_COUNT);

        private String type;

        private NoticeSortType(String typeStr) {
            this.type = typeStr;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Matches exactly like ApiFormat.fromString: "readCount" gives READ_COUNT, and anything
         * unmatched, including null, gives DATE.
         */
        public static NoticeSortType fromString(String toFind) {
            for (NoticeSortType a : NoticeSortType.values()) {
                if (a.getType()
                        .equals(toFind))
                    return a;
            }

            return DATE;
        }
    }


    // Field keys of the board responses
    public static final String KEY_CODE = "code";
    public static final String KEY_INFO = "info";

    public static final String KEY_PAGE_SIZE = "pageSize";
    public static final String KEY_PAGE = "page";
    public static final String KEY_SORT_TYPE = "sortType";

    public static final String KEY_TOTAL = "total";
    public static final String KEY_MODIFY_TIME = "modifyTime";
    public static final String KEY_LATEST_TIMESTAMP = "latestTimestamp";

    public static final String KEY_RESULT = "result";
    public static final String KEY_DOCUMENTS = "documents";
    public static final String KEY_CONTENTS_SNIPPET = "contentsSnippet";
    public static final String KEY_SIZE = "size";

    /**
     * A document response nests its fields under jboard and then document. NoticeListViewAdapter
     * reads a fetched body through these two keys in that order.
     */
    public static final String KEY_JBOARD = "jboard";
    public static final String KEY_BOARD = "board";
    public static final String KEY_BOARD_ID = "boardId";
    public static final String KEY_BOARD_NAME = "boardName";
    public static final String KEY_DOCUMENT = "document";
    public static final String KEY_DOCUMENT_ID = "documentId";
    public static final String KEY_SEQ = "seq";
    public static final String KEY_READ_CNT = "readCnt";
    public static final String KEY_RECOMMEND_CNT = "recommendCnt";
    public static final String KEY_COMMENT_CNT = "commentCnt";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DEPTH = "depth";
    public static final String KEY_ORIGINAL_DOCUMENT_ID = "originalDocumentId";
    public static final String KEY_REPLY_ID = "replyId";
    public static final String KEY_USER_NICK = "userNick";
    public static final String KEY_CONTENTS = "contents";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_FILES = "files";
    public static final String KEY_EXISTS_FILE = "existsFile";
    public static final String KEY_FILE_NAME = "fileName";
    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_FILE_TYPE = "fileType";


    // Asset Paths
    public static final String PATH_IMAGES_PUBLIC_LIST_ON_TOP_BOTTOM = "images/public_list_on_top_bottom.png";
    public static final String PATH_IMAGES_PUBLIC_LIST_DEFAULT_TOP = "images/public_list_default_top.png";
    public static final String PATH_IMAGES_PUBLIC_LIST_DEFAULT_BOTTOM = "images/public_list_default_bottom.png";
    public static final String PATH_IMAGES_TITLE_BG = "images/maintitle_bg.png";
    public static final String PATH_IMAGES_NOTICE_SHOW_SHADOW_TOP_2X = "images/notice_bg_02.png";
    public static final String PATH_IMAGES_ICON_NOTICE_SHOW_2X = "images/public_arrow_default.png";
    public static final String PATH_IMAGES_ICON_NOTICE_CLOSE_2X = "images/public_arrow_on.png";
    public static final String PATH_IMAGES_ICON_NOTICE_NEW = "images/public_new_icon.png";
    public static final String PATH_IMAGES_ERROR_NO_POST_LARGE = "images/error_no_post_large.png";
    public static final String PATH_IMAGES_LIST_DIVIDER = "images/list_divider.png";
}
