/*
 * Integer and string constants shared by the SNS classes. REQUEST_CODE values name the API call a
 * TwitterThread runs and travel in Message.arg1. RESULT_CODE values travel in Message.arg2 and
 * decide which TwitterResultBaseHandler callback runs.
 */
package jp.quatenex.webtoon.android.sns;

/**
 * トイーター(SNS)用定数設定クラス
 *
 */
public class TwitterDefine {
    /**
     * TwitterThread.processResult compares against these; TOKEN and ACCESSTOKEN make a 200
     * response arrive as the raw body string instead of a parsed TwitterItem.
     */
    public static final int REQUEST_CODE_TOKEN = 0;
    public static final int REQUEST_CODE_ACCESSTOKEN = 1;
    public static final int REQUEST_CODE_GET_CONFIGURATION = 3;
    public static final int REQUEST_CODE_TWEET = 4;

    /**
     * Codes 1 to 4 are local outcomes; only SUCCEEDED (1) reaches the success callback, and every
     * other value goes to the failure callback.
     */
    public static final int RESULT_CODE_SUCCEEDED = 1;
    public static final int RESULT_CODE_CANCEL = 2;
    public static final int RESULT_CODE_ERROR = 3;
    public static final int RESULT_CODE_INVALID_OAUTH_VERIFIER = 4;
                            //ステータス重複の場合のエラーコード
    public static final int RESULT_CODE_STATUS_DUPLICATE = 187;
    public static final int RESULT_CODE_RATE_LIMIT_EXCEEDED = 88;
    public static final int RESULT_CODE_INVALID_TOKEN = 89;
    public static final int RESULT_CODE_COULD_NOT_AUTHENTICATE = 135;
    public static final int RESULT_CODE_OVER_CAPACITY = 130;
    public static final int RESULT_CODE_INTERNAL_ERROR = 131;
    public static final int RESULT_CODE_DOSE_NOT_EXIST = 34;
    public static final int RESULT_CODE_BAD_AUTHENTICATION_DATA = 215;


    /**
     * These four reuse the numbers of the HTTP statuses that processResult maps them from, so a
     * 403 response arrives with arg2 set to 403.
     */
    public static final int RESULT_CODE_UNAUTHORIZE = 401;
    public static final int RESULT_CODE_TOO_LONG = 413;
    public static final int RESULT_CODE_FORBIDDEN = 403;
    public static final int RESULT_CODE_BAD_REQUEST = 400;

    public static final String ERROR_MSG_RATE_LIMIT_EXCEEDED = "Rate limit exceeded. Clients may not make more than 150 requests per hour.";
    public static final String ERROR_MSG_STATUSE_DUPLICATE = "Status is a duplicate.";
    public static final String ERROR_MSG_OVER_DAILY_STATUS = "User is over daily status update limit.";
    public static final String ERROR_MSG_NOT_HAVE_STATUS = "Client must provide a 'status' parameter with a value.";
    public static final String ERROR_MSG_INVALID_OAUTH_VERIFIER = "Invalid oauth_verifier parameter";
}
