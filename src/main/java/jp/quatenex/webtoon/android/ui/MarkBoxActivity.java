/*
 * Shows a transparent, title-less rating dialog in which the user taps or drags across a row of
 * star images to pick a score, then sends it through StarScoreManager. Each touch sets every
 * star's bitmap and an integer tag (0 empty, 1 half, 2 full), and after each handled touch the
 * shown score is the sum of those tags. The activity is the manager's listener only between
 * onResume and onPause. The answer arrives in onSucceedResponse or onFailedResponse. Both set a
 * result code and finish, but the failure path waits until the user presses the error dialog's
 * button.
 */
package jp.quatenex.webtoon.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.IStarScoreListener;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.ui.customview.PopupManager;
import jp.quatenex.webtoon.android.ui.data.StarScoreItem;
import jp.quatenex.webtoon.android.ui.data.StarScoreManager;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class MarkBoxActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, IStarScoreListener {
    // == Constant ==
    private static final String TAG = "MarkboxActivity";
    /**
     * Result codes the calling activity receives through setResult when this dialog finishes.
     */
    public static int RESULT_CODE_OK = 1;
    public static int RESULT_CODE_FAILED = 2;
    public static int RESULT_CODE_CANCEL = 3;
    public static int RESULT_CODE_LOGGOUT = 4;
    public static int RESULT_CODE_NETWORKERROR = 5; // 네트워크끊김에 대한 예외처리

    // == Field ==
    private Button mSubmitBtn, mCancelBtn;
    private TextView mTextView;

    /**
     * mScoreCount is the shown score. mCurrentNo comes from the "currentNo" extra and is sent
     * unchanged with the score.
     */
    private int mScoreCount = 0, mCurrentNo = 0;
    /**
     * Stars in the rating bar's child order. updateAnother treats lower indexes as the stars
     * before the touched one.
     */
    private ArrayList<ImageView> mImageViewList;
    private LinearLayout mMarkboxRatingBar;
    /**
     * Bitmaps for the three star states, matching tags 0, 1 and 2.
     */
    private Bitmap mStarOff;
    private Bitmap mStarHalf;
    private Bitmap mStarOn;

    private String mToonId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView. Together with the
        // transparent background, this makes the activity look like a floating dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.markbox);

        // A missing "currentNo" extra defaults to 0, and a missing "ToonId" leaves mToonId null.
        // Both values are passed as they are to the score request.
        mToonId = getIntent().getStringExtra("ToonId");
        mCurrentNo = getIntent().getIntExtra("currentNo", 0);
        DebugMsg.d(TAG, "mToonId == " + mToonId + ", mCurrentNo == " + mCurrentNo);

        mTextView = (TextView)findViewById(R.id.MarkboxTextView);
        mTextView.setText(Integer.toString(mScoreCount));
        mSubmitBtn = (Button)findViewById(R.id.MarkboxSubmitBtn);
        mSubmitBtn.setOnClickListener(this);
        mCancelBtn = (Button)findViewById(R.id.MarkboxCancelBtn);
        mCancelBtn.setOnClickListener(this);

        mMarkboxRatingBar = (LinearLayout)findViewById(R.id.MarkboxRatingBar);
        mMarkboxRatingBar.setOnTouchListener(this);

        mImageViewList = new ArrayList<ImageView>();
        // Every child of the rating bar is cast to ImageView, so the layout must hold only star
        // images there.
        for (int i = 0; i < mMarkboxRatingBar.getChildCount(); i++) {
            mImageViewList.add((ImageView)mMarkboxRatingBar.getChildAt(i)); // 리스트에 각각의 star imagview 추가
        }

        mStarOff = BitmapFactory.decodeResource(getResources(), R.drawable.markbox_star_disable);
        mStarHalf = BitmapFactory.decodeResource(getResources(), R.drawable.markbox_star_half);
        mStarOn = BitmapFactory.decodeResource(getResources(), R.drawable.markbox_star_enable);

        // Starts with every star full. It also gives each star a tag, which updateScoreCount needs
        // because it unboxes every tag and would throw on a null one.
        setDefaultScoreCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Score results reach this activity only while it is resumed.
        StarScoreManager.getInstance().setStarScoreListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tears down the shared score item and manager state, so a later resume registers again on
        // whatever instance getInstance then returns.
        StarScoreItem.clearItems();
        StarScoreManager.getInstance().setStarScoreListener(null);
        StarScoreManager.destroy();
    }

    private void setDefaultScoreCount() {
        // 10 is a fixed value, not a tag sum. It equals the sum of the tags set below only when
        // the bar holds five stars.
        mScoreCount = 10;
        for (ImageView imgView: mImageViewList) {
            imgView.setImageBitmap(mStarOn);
            imgView.setTag(2);
        }
        mTextView.setText(Integer.toString(mScoreCount));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.MarkboxSubmitBtn:
                // 네트워크끊김에 대한 예외처리
                if (!ToonApplication.getInstance().isNetworkConnected()) {
                    // Without a network the dialog closes at once and nothing is sent.
                    setResult(RESULT_CODE_NETWORKERROR);
                    finish();
                } else {
                    // 0개가 아닐 때만 rpc 날립니다.
                    if(mScoreCount != 0){
                    // With a zero score nothing is sent and the dialog just stays open. After
                    // sending, it also stays open until onSucceedResponse or onFailedResponse
                    // finishes it.
                    StarScoreManager.getInstance().requestSetStarScore(mToonId, mCurrentNo, mScoreCount);
                    }
                }
                break;
            case R.id.MarkboxCancelBtn:
                setResult(RESULT_CODE_CANCEL);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int left = 0;
        int right = 0;
        int x = (int)event.getX();

        // Touches left of or beyond the bar are consumed, but they leave the stars and the score
        // unchanged, since updateScoreCount is skipped.
        if (x < 0 || x > v.getWidth()) {
            return true;
        }

        switch (event.getAction()) {
            // On press, each star is set on its own. A touch in a star's left half makes that star
            // half, a star starting right of the touch goes empty, and any other star goes full.
            // For example, with five 100-px stars from 0, x = 230 gives full, full, half, empty,
            // empty, a score of 5.
            case MotionEvent.ACTION_DOWN: {
                for (int i = 0; i < mImageViewList.size(); i++) {
                    ImageView imageView = mImageViewList.get(i);
                    left = imageView.getLeft();
                    right = imageView.getRight();
                    DebugMsg.d(TAG, "ACTION_DOWN x == " + x + ", left == " + left + ", right == " + right);

                    if (x > left && x < (left + (imageView.getWidth() / 2))) {
                        imageView.setImageBitmap(mStarHalf);
                        imageView.setTag(1);
                    } else if (x < left && x < right) {
                        imageView.setImageBitmap(mStarOff);
                        imageView.setTag(0);
                    } else {
                        imageView.setImageBitmap(mStarOn);
                        imageView.setTag(2);
                    }
                }
                break;
            }
            // During a drag, only the first star in list order that matches a case is set, and
            // updateAnother fills every earlier star and empties every later one. If no star
            // matches, nothing changes. The first test compares x with the star's own half width
            // minus 10, without its left edge, so a drag near the bar's start empties all stars.
            // With 100-px stars, x = 30 scores 0 and x = 45 scores 1.
            case MotionEvent.ACTION_MOVE: {

                for (int i = 0; i < mImageViewList.size(); i++) {
                    ImageView imageView = mImageViewList.get(i);
                    left = imageView.getLeft();
                    right = imageView.getRight();
                    DebugMsg.d(TAG, "ACTION_MOVE x == " + x + ", left == " + left + ", right == " + right);

                    if (x < (imageView.getWidth() / 2) - 10) {// 가운데보다 충분히 왼쪽이면 빈 star 처리
                        imageView.setImageBitmap(mStarOff);
                        imageView.setTag(0);
                        updateAnother(i);
                        break;
                    } else if (x > left && x < (left + (imageView.getWidth() / 2))) {
                        imageView.setImageBitmap(mStarHalf);
                        imageView.setTag(1);
                        updateAnother(i);
                        break;
                    } else if (x > left && x < right) {
                        imageView.setImageBitmap(mStarOn);
                        imageView.setTag(2);
                        updateAnother(i);
                        break;
                    }

                }
                break;
            }
            // Lifting the finger keeps whatever the last down or move event set.
            case MotionEvent.ACTION_UP: {
                break;
            }
            default:
                break;
        }

        // Recomputed after every handled event, so the label matches the tags.
        updateScoreCount();

        // Returning true keeps the rest of the gesture's move and up events coming to this
        // listener.
        return true;
    }

    /**
     * star icon의 형태를 변경 후 나머지 star icon모양을 변경
     * @param i 인덱스
     */
    private void updateAnother(int i) {
        // Star i keeps what the caller set. For example, with i = 2 of five stars, stars 0 and 1
        // become full and stars 3 and 4 empty.
        for (int j = 0; j < mImageViewList.size(); j++) {

            if (j != i) {

                if (j < i) {
                    mImageViewList.get(j).setImageBitmap(mStarOn);
                    mImageViewList.get(j).setTag(2);
                } else if (j > i) {
                    mImageViewList.get(j).setImageBitmap(mStarOff);
                    mImageViewList.get(j).setTag(0);
                }
            }
        }
    }

    /**
     * Score Count
     */
    private void updateScoreCount() {
        // Each tag is 0, 1 or 2, so n stars give a score from 0 to 2n.
        mScoreCount = 0;
        for (ImageView imgView: mImageViewList) {
            mScoreCount += (Integer)imgView.getTag();
        }
        mTextView.setText(Integer.toString(mScoreCount));
    }

    @Override
    public void onSucceedResponse(Request request) {
        DebugMsg.d(TAG, "StarScoreItem.getInstance().getCnt() == " + StarScoreItem.getInstance().getCnt());
        DebugMsg.d(TAG, "StarScoreItem.getInstance().getAvg() == " + StarScoreItem.getInstance().getAvg());
        // On success, the response's count and average are only logged before the dialog closes
        // with RESULT_CODE_OK.
        Toast.makeText(this, R.string.star_scroe_request_success, Toast.LENGTH_LONG).show();

        // 마크박스 다이얼로그 내리기
        setResult(RESULT_CODE_OK);
        finish();
    }

    @Override
    public void onFailedResponse(Request request) {
        DebugMsg.d(TAG, "StarScoreItem.getInstance().getCode() == " + StarScoreItem.getInstance().getCode());

        // On failure, the result is set and the activity finished only when the error dialog's
        // button is pressed.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CODE_FAILED);
                finish();
            }
        };

        Dialog dialog = PopupManager.getNetworkErrorDialog(this, listener, null);
        // With no dialog returned, the mark box stays open and no result is set.
        if (dialog != null) {
            dialog.show();
        }

    }
}
