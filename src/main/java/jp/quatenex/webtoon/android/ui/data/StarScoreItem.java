/*
 * Holds the outcome of the latest star-score request and serves as the network-layer listener for
 * those requests. handleStream reads the whole response body, closes the stream and parses the XML
 * into the code, vote, cnt and avg fields of the shared singleton. requestProcessed then posts a
 * call to the request's IStarScoreListener on the UI handler, choosing success only when the
 * parsed code is the success code. requestFailed posts onFailedResponse unless the request was
 * paused. Every request shares this one instance, so the fields always hold whatever response was
 * parsed last, and requestProcessed reports correctly only if the parse for that request has
 * already run.
 */
package jp.quatenex.webtoon.android.ui.data;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.IRequestListener;
import jp.quatenex.webtoon.android.data.IStarScoreListener;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.StarScoreRequest;
import jp.quatenex.webtoon.android.parser.StarScoreXmlParser;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class StarScoreItem implements IRequestListener {

    /**
     * requestProcessed treats only this value as success; any other code, or a null code, goes to
     * onFailedResponse.
     */
    public static final String RESULT_CODE_SUCCESS = "20002";

    public static final String RESULT_CODE_PARAMETER_ERROR = "40001";

    public static final String RESULT_CODE_INTERNAL_ERROR = "50031";

    public static final String RESULT_CODE_DUPLICATION_ERROR = "60001";

    private static final String TAG = "StarScoreItem";

    /**
     * Created on the first getInstance call; after clearItems the next getInstance builds a fresh
     * instance whose fields all start as null.
     */
    private static StarScoreItem instance = null;

    /**
     * These four fields are assigned together in parseToXml from the map keys "code", "vote",
     * "cnt" and "avg". A key missing from the map leaves its field null, and the values stay until
     * the next successful parse overwrites them.
     */
    private String code;
    private String vote;
    private String cnt;
    private String avg;

    public static StarScoreItem getInstance() {
        if (instance == null) {
            instance = new StarScoreItem();
        }
        return instance;
    }

    /**
     * Only drops the shared reference; a caller that still holds the old instance keeps reading
     * its old values.
     */
    public static void clearItems() {
        if (instance != null) {
            instance = null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getVote() {
        return vote;
    }

    public String getCnt() {
        return cnt;
    }

    public String getAvg() {
        return avg;
    }

    @Override
    public void requestFailed(Request req) {
        DebugMsg.i(TAG, "requestFailed:" + req.getState());

        // ReqType.STATE_PAUSED is only logged, and no listener is told.
        if (req.getState() == ReqType.STATE_PAUSED) {
            DebugMsg.i(TAG, "request state: ReqType.STATE_PAUSED");

        } else {
            // With no UI handler the failure is dropped and no listener is called.
            Handler handler = ToonApplication.getInstance().getUiHandler();
            if (handler == null) {
                return;
            }
            // The cast requires that every request routed here is a StarScoreRequest, which is how
            // StarScoreManager builds them.
            StarScoreRequest starScoreRequest = (StarScoreRequest) req;
            final IStarScoreListener starScoreListener = starScoreRequest.getStarScoreListener();
            if (starScoreListener != null) {
                final Request r = req;
                // The listener runs later on the UI thread through post, not inside this callback.
                handler.post(new Runnable() {
                    public void run() {
                        starScoreListener.onFailedResponse(r);
                    }
                });
            }
        }
    }

    @Override
    public void requestProcessed(Request req) {
        Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler == null) {
            return;
        }
        StarScoreRequest starScoreRequest = (StarScoreRequest) req;
        final IStarScoreListener starScoreListener = starScoreRequest.getStarScoreListener();
        if (starScoreListener != null) {
            final Request r = req;
            // code is read when the runnable is posted, not when it runs on the UI thread.
            final String resultCode = code;
            handler.post(new Runnable() {
                public void run() {
                    // For example, a code of "40001" or "60001" takes the failure branch, just as
                    // a missing code does.
                    if (resultCode != null && RESULT_CODE_SUCCESS.equals(resultCode)) {
                        starScoreListener.onSucceedResponse(r);
                    } else {
                        starScoreListener.onFailedResponse(r);
                    }
                }
            });
        }
    }

    @Override
    public void requestStarted(Request req) {

    }

    @Override
    public boolean handleStream(int length, InputStream is, Request request) {
        byte[] bytes = null;

        try {
            // The whole body is buffered in memory. A null result or any exception makes
            // handleStream return false, and the finally block closes the input stream on every
            // path.
            bytes = Utility.downloadStream(is);
            if (bytes == null) {
                DebugMsg.e(TAG, "handleStream(). bytes is null.");
                return false;
            }
        } catch (Exception e) {
            DebugMsg.e(TAG, "handleStream(). " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                DebugMsg.e(TAG, "handleStream(). " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        try {
            // The body is decoded as UTF-8 here only for the debug log; parsing works on the raw
            // bytes.
            DebugMsg.d(TAG, "handleStream == " + new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return parseToXml(bytes);
    }

    private boolean parseToXml(byte[] bytes) {
        boolean success = false;
        // Null bytes return false without touching the stored fields.
        if (bytes != null) {
            StarScoreXmlParser parser = new StarScoreXmlParser();

            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

                // When parsing fails, the fields keep the previous response's values and false is
                // returned.
                if (!parser.parse(bis)) {
                    Log.w(TAG, "Exception during parsing xml from network");
                    bis.close();
                    return success;
                }

                HashMap<String,String> hmData = parser.getStarScoreData();
                code = hmData.get("code");
                vote = hmData.get("vote");
                cnt = hmData.get("cnt");
                avg = hmData.get("avg");

                bis.close();
            } catch (IOException e) {
                // Any IOException inside the try is only logged and still leads to success = true
                // below.
                Log.w(TAG, "IOException during closing the stream");
            }

            success = true;
        }

        return success;
    }
}
