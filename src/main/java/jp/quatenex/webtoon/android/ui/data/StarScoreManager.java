/*
 * Front end for star ratings. It builds a StarScoreRequest from the title id, episode number,
 * optional score and device UUID, makes the StarScoreItem singleton the request's network
 * listener, and hands the request to DataController. Results come back through StarScoreItem on
 * the UI thread to this object, which forwards them to the single registered listener. Both the
 * manager and its listener slot are process-wide static state.
 */
package jp.quatenex.webtoon.android.ui.data;

import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IStarScoreListener;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.StarScoreRequest;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.UUIDUtility;

public class StarScoreManager implements IStarScoreListener {

    private static final String TAG = "StarScoreManager";

    private static StarScoreManager starScoreManager = null;
    /**
     * Holds one listener at a time: a new call to setStarScoreListener replaces the previous one,
     * and while this is null results are dropped.
     */
    private IStarScoreListener starScoreListener;

    public static StarScoreManager getInstance() {
        if (starScoreManager == null) {
            starScoreManager = new StarScoreManager();
        }
        return starScoreManager;
    }

    /**
     * Only clears the static reference; requests already sent still point at the old manager and
     * forward to its listener.
     */
    public static void destroy() {
        starScoreManager = null;
    }

    public void setStarScoreListener(IStarScoreListener starScoreListener) {
        this.starScoreListener = starScoreListener;
    }

    public void requestSetStarScore(String toonId, int no, int score) {
        try {

            StarScoreItem ssi = StarScoreItem.getInstance();

            // This manager is passed to the request's constructor, and StarScoreItem later reaches
            // a listener through the request's getStarScoreListener.
            StarScoreRequest req = new StarScoreRequest(this);
            req.setTitleId(toonId);
            req.setNo(no);
            req.setScore(score);
            req.setUuid(UUIDUtility.getDeviceUUID());
            req.setRequestListener(ssi);
            DebugMsg.d(TAG, "toonId == " + toonId + ", no == " + no + ", score == " + score);
            // 요청
            DataController.getInstance().setStarScore(req, ReqType.PRIORITY_NORMAL);


        } catch (Exception e) {
            // If building the request throws, for example while reading the UUID, the request is
            // never sent and no listener callback follows.
            e.printStackTrace();
        }
    }

    /**
     * Same wiring as requestSetStarScore but with no score, sent through
     * DataController.getStarScore.
     */
    public void requestGetStarScore(String toonId, int no) {
        try {

            StarScoreItem ssi = StarScoreItem.getInstance();

            StarScoreRequest req = new StarScoreRequest(this);
            req.setTitleId(toonId);
            req.setNo(no);
            req.setUuid(UUIDUtility.getDeviceUUID());
            req.setRequestListener(ssi);
            DebugMsg.d(TAG, "toonId == " + toonId + ", no == " + no);
            // 요청
            DataController.getInstance().getStarScore(req, ReqType.PRIORITY_NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSucceedResponse(Request req) {
        // Both callbacks only relay to the registered listener; with none registered the response
        // is ignored.
        if (starScoreListener != null) {
            starScoreListener.onSucceedResponse(req);
        }
    }

    @Override
    public void onFailedResponse(Request req) {
        if (starScoreListener != null) {
            starScoreListener.onFailedResponse(req);
        }
    }
}
