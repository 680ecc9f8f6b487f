package jp.quatenex.webtoon.android.ui.toonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.net.MalformedURLException;
import java.net.URL;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.IImageListener;
import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.ui.data.BitmapCache;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * 웹툰 이미지들을 이어붙여서 표시하는 View.
 *
 */
public class ToonImagesView extends MultiTouchImageView
        implements IImageListener, BitmapDecodeThread.BitmapDecodeListener {
    public interface IOnImageScrollListener {
        void onImageScroll(int firstVisibleItem, int visibleItemCount, int top, int bottom, int totalSize);
    }

    private static final String TAG = ToonImagesView.class.getSimpleName();

    private static final float SCROLL_CONSTANT = 1.0f;

    // onDown() 직후에 스크롤이 됨을 표시하기 위한 임시 Flag
    private static final int TOUCH_MODE_DOWN = 0;
    // 이미지 스크롤 동작 중임을 표시하기 위한 flag
    private static final int TOUCH_MODE_FLING = 4;
    // 터치 이벤트 처리가 없음을 표시하기 위한 flag
    private static final int TOUCH_MODE_REST = -1;
    // 이미지 스크롤 중임을 표시하기 위한 flag
    private static final int TOUCH_MODE_SCROLL = 3;
    // 터치 업 시점에서 플링이 동작할 속도 한계값
    private static final float FLING_LIMIT_SPEED = 0.7f;
    // 스크롤 중 현재 비트맵 뒷쪽으로 몇%를 사전에 로딩할 지 표시
    private static final float BITMAP_DECODE_REQ_RANGE = 0.2f;

    /**
     * The click tolerance is in screen pixels per axis.
     */
    private final int CLICK_MARGIN = 5;

    // 본 뷰의 종횡비
    private float mAspectRatio = 0;

    // 프리 비트맵(버퍼)
    private Bitmap mFrameBuffer;
    // 프레임 버퍼에 사용할 캔버스
    private Canvas mFrameCanvas;
    // 본 뷰에 표시할 이미지의 배열 객체
    private ToonImageList mImages;
    // 툰이미지들을 모두 붙였을 때 전체 높이
    private int mImageHeight;

    // 이전 모션 이벤트 위치
    private final PointF mBeforeMovePoint = new PointF();
    // 드래그 시작위치
    private final PointF mStartDragPoint = new PointF();
    // 터치 모드
    private int mTouchMode = TOUCH_MODE_REST;

    // 그리기에 쓸 Paint 객체
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // 현재 프레임에서 표시할 이미지영역 Rect(이미지전체의 한 영역))
    private Rect mViewRect;
    // 현재 프레임에서 화면에 그려질 영역Rect((캔버스 전체 영역의 한 부분))
    private Rect mCanvasRect;
    // 배경 Bitmap. 이미지가 디코딩되기 전에 대신 그린다
    private Bitmap mBgBitmap;

    /**
     * At most 3 decoded images are kept, and keys are image indices as strings.
     */
    private final BitmapCache mBitmapCache = new BitmapCache(3); // 캐시할 이미지 개수 지정

    // flinging을 위한 runnable
    private FlingRunnable mFlingRunnable;
    private IImageListener mImageListener;

    private OnClickListener mOnClickListener;

    // 현재 표시 중인 픽셀 위치(y좌표)
    private int mCurrentYpos = 0;

    // 현재 View의 스크롤 위치 같은 정보를 받기 위한 리스너
    private IOnImageScrollListener mScrollListener;

    // 성능 체크를 위한 시간측정 변수들
    private long startDecodeTime = 0;
    private long endDecodeTime = 0;

    // 비트맵 데이터 디코더 객체
    private final BitmapDecodeController mBitMapDecodeController;

    // 디코드 완료 메시지를 위한 Runnable
    private final DecodedRunnable mOnDecodedRunnable = new DecodedRunnable();

    // 디비트맵 디코드 요청
    private void requestBitmapDecode(int reqIndex, byte[] bytes, String filepath, boolean isTempSaveContent) {
        DebugMsg.v(TAG, "+requestBitmapDecode(" + reqIndex + ", " + bytes + ", " + filepath + ")");
        // An index already cached is not decoded again.
        Bitmap bm = mBitmapCache.getCacheToonImage(String.valueOf(reqIndex));
        if (bm == null) {
            // 비트맵이 없으면 디코드
            startDecodeTime = System.currentTimeMillis();
            // The list sequence is attached so onDecoded can drop results for a list that has
            // since been replaced.
            RequestBitmapDecode req = new RequestBitmapDecode(mImages.getSequence(), reqIndex, bytes, filepath, isTempSaveContent, this);
            mBitMapDecodeController.requestDecode(req);
        }
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public ToonImagesView(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mBitMapDecodeController = new BitmapDecodeController();
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public ToonImagesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see android.view.View#View(Context)
     */
    public ToonImagesView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(final boolean changed,
            final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initToonImagesView();
    }

    /**
     * 뷰의 초기화를 수행한다.
     */
    private void initToonImagesView() {
        DebugMsg.v(TAG, "+ initToonImagesView()");

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        int imageWidth = viewWidth;
        mImageHeight = viewHeight;
        if (mImages != null) {
            imageWidth = mImages.getWidth();
            mImageHeight = mImages.getHeight();
        }

        // 본 뷰의 종횡비 구하기
        mAspectRatio = (float) viewWidth / viewHeight;

        // 이미지의 종횡비를 유지시키면서 표시할 최대 높이 구하기
        int viewRectHeight = (int) (imageWidth * (1 / mAspectRatio));
        // Content shorter than one screen is shown whole, so the window never reaches past the end
        // of the strip.
        if (mImageHeight < viewRectHeight) {
            viewRectHeight = mImageHeight;
        }

        // 표시할 이미지영역 Rect와 캔버스 Rect 만들고, 뷰크기에 맞춰 캔버스 Rect 구하기.
        if (mViewRect == null) {
            mViewRect = new Rect(0, 0, imageWidth, viewRectHeight);
        } else {
            mViewRect.set(0, 0, imageWidth, viewRectHeight);
        }
        if (mCanvasRect == null) {
            mCanvasRect = new Rect(mViewRect);
        } else {
            mCanvasRect.set(mViewRect);
        }

        DebugMsg.d(TAG, "mImageHeight = " + mImageHeight);
        DebugMsg.d(TAG, "imageWidth = " + imageWidth);

        // 프레임 버퍼를 새로 만든다.
        if (mFrameBuffer != null) {
            // Detaches the old buffer from the view before recycle, so the view never draws a
            // recycled bitmap.
            setImageBitmap(null);
            mFrameBuffer.recycle();
            mFrameBuffer = null;
        }
        // The buffer matches the window size in image pixels, not the view size. RGB_565 uses 2
        // bytes per pixel and has no alpha.
        mFrameBuffer = Bitmap.createBitmap(mViewRect.right, mViewRect.bottom,
                Bitmap.Config.RGB_565);

        // 프레임 캔버스 생성하고
        if (mFrameCanvas != null) {
            mFrameCanvas = null;
        }
        mFrameCanvas = new Canvas(mFrameBuffer);

        // 프레임 버퍼를 뷰에 셋팅
        setImageBitmap(mFrameBuffer);

        DebugMsg.printMemoryInfo();

        // 화면 회전 시 변 화면크기에 맞춰서 표시되도록 보정
        mViewRect.offset(0, mCurrentYpos);
        moveViewRect(0);

        DebugMsg.v(TAG, "- initToonImagesView()");
    }

    public void destroyResources() {
        // Decodes are cancelled first, so no result arrives after the buffer and cache are gone.
        mBitMapDecodeController.cancel();

        setImageDrawable(null);
        mFrameCanvas = null;
        if (mFrameBuffer != null) {
            mFrameBuffer.recycle();
            mFrameBuffer = null;
        }
        if (mBitmapCache != null) {
            mBitmapCache.clear();
        }
    }

    public void setToonImages(final ToonImageList images) {
        DebugMsg.v(TAG, "setToonImages() sequence = " + images.getSequence());

        // Pending decodes belong to the previous list. onDecoded also drops any result whose
        // sequence does not match.
        mBitMapDecodeController.cancel();

        synchronized (mBitmapCache) {
            mImages = images;

            mCurrentYpos = 0;
            // Cache keys are bare indices, so entries from the previous list would otherwise be drawn
            // for the same positions.
            mBitmapCache.clear();
        }

        // Layout runs initToonImagesView, which sizes the window for the new list.
        requestLayout();
    }

    private void drawTopImage(int indexTop,
            Canvas frame, Rect viewRect, Rect canvasRect, Paint paint) {
        if (indexTop < 0) { // 표시할 이미지가 없음
            return;
        }

        ToonImageItem upImage = mImages.getToonImageItem(indexTop);
        if (upImage != null) {
            // 원본 캔버스에서 현재 프레임에서 보여질 영역 추출. (상단 이미지의 끝~볼있 지점)
            Rect dstRect = new Rect (
                    canvasRect.left, canvasRect.top, canvasRect.right, upImage.getRect().bottom - viewRect.top);

            // 현재 이미지 오프셋에서 표시될 이미지영역 Rect 구하기
            Rect srcRect = new Rect(
                    0, viewRect.top - upImage.getRect().top, viewRect.right, upImage.getRect().bottom - upImage.getRect().top);

            drawToonImageByRect(indexTop, upImage, srcRect, dstRect);
        }
    }

    private void drawBottomImage(int indexBottom,
            Canvas frame, Rect viewRect, Rect canvasRect, Paint paint) {
        if (indexBottom < 0) {       // 표시할 이미지가 없음
            return;
        }

        mImages.getToonImageItem(indexBottom);
        ToonImageItem downImage = mImages.getToonImageItem(indexBottom);
        if (downImage != null) {
            // 원본 이미지에서 프레임에 그려질 화면(배경) 위치결정함.
            // (하단 이미지의 처음~볼있 지점)
            Rect dstRect = new Rect (
                    canvasRect.left,
                    canvasRect.bottom - (viewRect.bottom - downImage.getRect().top),
                    canvasRect.right, canvasRect.bottom);

            // 하단 이미지에서 표시될 이미지 영역을 추출
            Rect srcRect = new Rect(0, 0,
                    viewRect.right, viewRect.bottom - downImage.getRect().top);

            drawToonImageByRect(indexBottom, downImage, srcRect, dstRect);
        }
    }

    private void drawOneImage(int index,
            Canvas frame, Rect viewRect, Rect canvasRect, Paint paint) {
        ToonImageItem imageItem = mImages.getToonImageItem(index);
        if (imageItem != null) {
            // 원본 이미지에서 표시해야할 영역을 파악함 (이미지 전체가 표시될때)

            Rect srcRect = new Rect(mCanvasRect);
            // Shifts the canvas-sized rect to the window's offset inside this image.
            srcRect.offset(0, mViewRect.top - imageItem.getRect().top);

            // 추출한 이미지부분을 원본 캔버스의 그림이 표시될 영역에 그린다
            Rect dstRect = new Rect(mCanvasRect);

            drawToonImageByRect(index, imageItem, srcRect, dstRect);
        }
    }

    private void drawToonImageByRect(final int index, final ToonImageItem imageItem, Rect srcRect, Rect dstRect) {
        // 캐시된 비트맵을 가져옴

        // 비동기 비트맵 디코드 기능 적용
        String strIndex = String.valueOf(index);
        // Only a bitmap already in the cache is drawn. Decoding is started from onImageScroll and
        // imageDownloaded, not from here.
        Bitmap cacheBitmap = mBitmapCache.getCacheToonImage(strIndex);
        if (cacheBitmap == null) {
            // 표시 범위 밖의 캐시된 Bitmap을 제거
            clearNotUsedBitmapCache();

            // 비트맵 없으면 로컬 데이터 확인
            Bitmap bitmap = getToonImageBitmapOfLocalData(imageItem, index);
            if (bitmap == null) {
                // 디코딩 되기 전이면 배경 그림을 그려준다.
                drawBackground(dstRect);
                return;
            }
        }

        // 그린다
        mFrameCanvas.drawBitmap(cacheBitmap, srcRect, dstRect, mPaint);

        // 성능체크
        endDecodeTime = System.currentTimeMillis();
        // startDecodeTime is stamped in requestBitmapDecode, so this measures from the last decode
        // request to this draw.
        DebugMsg.d(TAG, "decode time == " + (endDecodeTime - startDecodeTime));

    }

    private void drawBackground(Rect canvasRect) {
        if (mBgBitmap == null) {
            mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toonview_bg);
        }

        Rect srcRect = new Rect(0, 0, mBgBitmap.getWidth(), mBgBitmap.getHeight());

        // Tiles the background from the rect's top-left corner. The last row and column may reach
        // past the rect's bottom and right edges.
        Rect dstRect = new Rect(canvasRect.left, canvasRect.top, canvasRect.left + srcRect.right, canvasRect.top + srcRect.bottom);

        while (dstRect.top < canvasRect.bottom) {
            while (dstRect.left < canvasRect.right) {
                mFrameCanvas.drawBitmap(mBgBitmap, srcRect, dstRect, mPaint);
                dstRect.offset(srcRect.right - srcRect.left, 0);
            }
            // Each new row restarts at x = 0, not at canvasRect.left.
            dstRect.left = 0;
            dstRect.right = srcRect.right - srcRect.left;
            dstRect.offset(0, srcRect.bottom - srcRect.top);
        }
    }

    private void drawToonImages(int indexTop, int visibleCount) {
        if (mFrameCanvas != null) {
            if (visibleCount == 1) {
                drawOneImage(indexTop, mFrameCanvas, mViewRect, mCanvasRect, mPaint);
            } else if (visibleCount == 2) {
                drawTopImage(indexTop, mFrameCanvas, mViewRect, mCanvasRect, mPaint);
                drawBottomImage(indexTop + 1, mFrameCanvas, mViewRect, mCanvasRect, mPaint);
            }
        }
    }

    @Override
    public void onDragStart(final MotionEvent me) {
        // ACTION_DOWN
        final float px = me.getX();
        final float py = me.getY();

        // Setting the mode away from FLING makes a pending FlingRunnable return without reposting,
        // so touching stops a fling.
        mTouchMode = TOUCH_MODE_DOWN;

        mStartDragPoint.set(px, py);
        mBeforeMovePoint.set(px, py);
    }

    @Override
    public void onDrag(final MotionEvent me) {
        // ACTION_MOVE
        final float px = me.getX();
        final float py = me.getY();

        // 뷰를 스크롤한다.
        mTouchMode = TOUCH_MODE_SCROLL;
        final float dy = (py - mBeforeMovePoint.y);
        moveViewRect(dy);

        // The last point stays put while the move is still under one image pixel, so slow moves
        // add up.
        if ((int) (SCROLL_CONSTANT * dy * (1 / getScaleY())) != 0) {
            mBeforeMovePoint.set(px, py);
        }
    }

    @Override
    public void onDragEnd(final MotionEvent me) {
        // ACTION_UP

        float py = me.getY();
        // Speed is net displacement over the whole press, in pixels per ms. Example: 300 px in 200
        // ms gives 1.5, which flings. A zero duration is treated as 1 ms.
        long time = me.getEventTime() - me.getDownTime();
        int dist = (int) (py - mStartDragPoint.y);
        float speed = dist / (float) (time == 0 ? 1 : time);
        // 속도 한계값보다 클 때만 플링 동작
        if (FLING_LIMIT_SPEED < Math.abs(speed)) {
            if (mFlingRunnable == null) {
                mFlingRunnable = new FlingRunnable();
            }
            mFlingRunnable.start(speed);
        }

        // 클릭이벤트 발생
        if (mOnClickListener != null && isClickEvent(me)) {
            mOnClickListener.onClick(this);
        }
    }

    private boolean isClickEvent(final MotionEvent me) {
        // True when the release lies within CLICK_MARGIN pixels of the drag start on both axes,
        // inclusive.
        return !(me.getX() < mStartDragPoint.x - CLICK_MARGIN
                || mStartDragPoint.x + CLICK_MARGIN < me.getX()
                || me.getY() < mStartDragPoint.y - CLICK_MARGIN
                || mStartDragPoint.y + CLICK_MARGIN < me.getY());
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * viewRect을 지정된 거리만큼 이동시키고 다시 그린다.
     * @param move 이동 거리(화면 좌표)
     * @return 상단 끝에 닿으면 -1, 하단 끝에 닿으면 1, 그 외에는 0
     */
    private int moveViewRect(final float move) {
        final float scaleY = getScaleY();
        // Converts a finger move in screen pixels to image pixels, with the sign flipped so
        // dragging down moves the window up the strip. Example: move = 30 at scaleY 1.5 gives
        // deltaY = -20.
        int deltaY = (int) (-(SCROLL_CONSTANT * move) * (1 / scaleY));
        mViewRect.offset(0, deltaY);
        int r = 0;
        // Clamps the window inside [0, mImageHeight]. The return value reports which end was hit,
        // and the fling loop uses it to stop.
        if (mViewRect.top < 0) {
            deltaY = 0 - mViewRect.top;
            mViewRect.offset(0, deltaY);
            r = -1;
        } else if (mImageHeight < mViewRect.bottom) {
            deltaY = mViewRect.bottom - mImageHeight;
            mViewRect.offset(0, -deltaY);
            r = 1;
        }

        // With no images, edge hits are not reported, so a fling before setToonImages never stops
        // on an edge.
        if (mImages == null) {
            r = 0;
        } else {
            // 현재 프레임의 표시할 이미지인덱스 상단과 단위크기 구함
            // (시작 이미지 인덱스와 얼마나 더 나와야하는지를 구한다)
            int indexTop = mImages.getIndexByYPosition(mViewRect.top);
            int indexBottom = mImages.getIndexByYPosition(mViewRect.bottom);
            // Counts the images the window touches. drawToonImages only handles 1 or 2, so any
            // other count leaves the frame buffer unchanged. Example: top in image 3 and bottom in
            // image 4 gives 2.
            int visibleCount = (indexBottom - indexTop + 1);

            // 해당 이미지인덱스에 해당하는 이미지(toonImage)를 그려주어야 한다
            drawToonImages(indexTop, visibleCount);
            invalidate();

            // Remembered so initToonImagesView can restore this offset after the next layout.
            mCurrentYpos = mViewRect.top;

            onImageScroll(indexTop, visibleCount, mViewRect.top, mViewRect.bottom, mImageHeight);
        }
        return r;
    }

    /**
     * 현재의 스크롤 pos를 파악하여 사전 로딩 범위의 비트맵 디코딩을 요청한다.
     */
    private void onImageScroll(int firstVisibleItem, int visibleItemCount, int top, int bototm, int totalSize) {
        // The prefetch margin is 20% of the window height. Example: 1226 gives 245 pixels above
        // and below.
        int req_range_height = (int) ((float) mViewRect.height() * BITMAP_DECODE_REQ_RANGE);

        // 상단 비트맵
        int reqDecodeTopIndex;

        // (첫화면이 등장한 경우는 디코딩할 항목이 없음)
        if (firstVisibleItem == 0) {
            reqDecodeTopIndex = 0;
        } else {
            reqDecodeTopIndex = mImages.getIndexByYPosition(top - req_range_height);
            if (reqDecodeTopIndex < 0) {
                reqDecodeTopIndex = 0;
            }
        }

        // 하단 비트맵
        int reqDecodeBottomIndex;

        // (마지막 화면이 등장한 경우는 디코딩할 항목이 없음)
        if (firstVisibleItem + visibleItemCount - 1 == mImages.size() - 1) {
            reqDecodeBottomIndex = mImages.size() - 1;
        } else {

            reqDecodeBottomIndex = mImages.getIndexByYPosition(bototm + req_range_height);

            // A negative index here is taken to mean past the end, so the last image is requested.
            if (reqDecodeBottomIndex < 0) {
                reqDecodeBottomIndex = mImages.size() - 1;
            }
        }

        // 표시 범위 밖의 캐시된 Bitmap을 제거
        clearNotUsedBitmapCache();

        // 비트맵 데이터 디코딩
        // Visible images first: the cache refuses images past its limit, so the prefetch ends must
        // not take the places that a visible image needs.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            requestBitmapDecode(i, mImages.isTempSaveContent());
        }
        requestBitmapDecode(reqDecodeTopIndex, mImages.isTempSaveContent());
        requestBitmapDecode(reqDecodeBottomIndex, mImages.isTempSaveContent());

        if (mScrollListener != null) {
            mScrollListener.onImageScroll(firstVisibleItem, visibleItemCount, mViewRect.top, mViewRect.bottom, mImageHeight);
        }
    }

    private void requestBitmapDecode(int reqIndex,
            boolean isTempSaveContent) {
        // Returns without decoding when no file exists yet. Bytes that arrive later are decoded
        // from imageDownloaded.
        if (reqIndex < 0) {
            return;
        }
        ToonImageItem item = mImages.getToonImageItem(reqIndex);
        if (item == null) {
            return;
        }
        String filepath = item.getFilePath();
        if (filepath == null) {
            filepath = ToonImage.getInstance().
            findCachedImage(mImages.getToonId(), mImages.getSequence(), reqIndex);
        }
        if (filepath == null) {
            return;
        }
        requestBitmapDecode(reqIndex, null, filepath, isTempSaveContent);
    }

    /*********************************************************************
     * onImageScroll Listener *
     ********************************************************************/
    public void setOnImageScrollListener(IOnImageScrollListener l) {
        mScrollListener = l;
    }

    /*********************************************************************
     * Getter *
     ********************************************************************/
    public int getImagesHeight() {
        return mImageHeight;
    }

    public int getViewRectHeight() {
        return mViewRect.height();
    }

    public int getCurrentYpos() {
        return mCurrentYpos;
    }

    /*********************************************************************
     * 이미지 다운로드 관련 *
     ********************************************************************/
    /**
     * 모든 툰 이미지의 다운로드(디코딩 아님)를 요청한다.
     */
    public void requestAllOfToonImages() {
        // Temp-saved content is not fetched again until it expires.
        if (mImages.isTempSaveContent() && mImages.isExpiredTime() == false) {
            DebugMsg.d(TAG, "not request. content is temp save and not expired time");
            return;
        }
        for (int i = 0; i < mImages.size(); i++) {
            requestToonImage(i);
        }
    }

    /**
     * Returns true only when a request was handed to DataController. It returns false for a
     * temp-saved unexpired list, a missing item, a file already cached, or a malformed URL.
     */
    public boolean requestToonImage(final int position) {
        boolean rv = true;
        if (mImages.isTempSaveContent() && mImages.isExpiredTime() == false) {
            DebugMsg.d(TAG, "not request. content is temp save and not expired time");
            return false;
        }
        final ToonImageItem item
        = mImages.getToonImageItem(position);
        if (item == null) {
            return false;
        }
        String filePath = ToonImage.getInstance().
        findCachedImage(mImages.getToonId(), mImages.getSequence(), position);
        if (filePath != null) {
            DebugMsg.d(TAG,
                    "already downloaded. position=" + position + ", url=" + item.getUrl());
            return false;
        }
        try {
            DebugMsg.d(TAG,
                    "request toon image. position=" + position + ", url=" + item.getUrl());
            ImageRequest request = new ImageRequest(mImages.getToonId(), mImages.getSequence(), position, new URL(item.getUrl()), ToonImage.getInstance(), this);
            DataController.getInstance().getToonImage(request, ReqType.PRIORITY_NORMAL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            rv = false;
        }
        return rv;
    }

    /**
     * 지정된 이미지아이템의 파일 경로가 없으면 로컬 캐시에서 찾아 설정한다. 비트맵은 항상 null을 반환한다.
     */
    private Bitmap getToonImageBitmapOfLocalData(
            ToonImageItem item, final int position) {
        // Only fills in the item's file path from the local cache. The returned bitmap is always
        // null.
        String filePath = item.getFilePath();
        if (filePath == null) {
            // 파일 경로가 없으면 캐시된 이미지에서 찾는다
            filePath = ToonImage.getInstance().findCachedImage(mImages.getToonId(), mImages.getSequence(), position);
            if (filePath != null) {
                item.setFilePath(filePath);
            }
        }
        return null;
    }

    /**
     * ToonImage 다운로드 완료 콜백
     * @param request
     */
    public void imageDownloadComplete(ImageRequest request) {
        DebugMsg.v(TAG, "imageDownloadComplete()");
        if (mImageListener != null) {
            mImageListener.imageDownloadComplete(request);
        }
    }

    /**
     * 이미지다운로드 실패.
     * @param request
     */
    public void imageDownloadFailed(ImageRequest request) {
        if (mImageListener != null) {
            mImageListener.imageDownloadFailed(request);
        }
    }

    /**
     * 이미지 데이터 다운로드 콜백.
     *
     * 현재 시퀀스의 이미지이고 캐시 범위 안이면 디코딩을 요청한다.
     * @param request
     */
    public void imageDownloaded(ImageRequest request) {
        DebugMsg.d(TAG, "+imageDownloaded() pos=" + request.getPosition());
        // Results for another sequence are dropped, and the activity listener is not told about
        // them.
        if (mImages.getSequence() != request.getSequence()) {
            DebugMsg.e(TAG, "Downloaded Image is not Current Toonimage.");
            DebugMsg.e(TAG,
                    "Downloaded Image. sequence=" + request.getSequence() + ", url=" + request.getUrl().toString());
            DebugMsg.e(TAG, "Current Image. sequence=" + mImages.getSequence());
        } else {
            // 디코딩 요청.
            int position = request.getPosition();
            // Bytes are decoded only when the position is in or near the window. Other images are
            // decoded from file once they are scrolled near.
            if (isBitmapCachePosition(position, mViewRect.top, mViewRect.bottom)) {
                requestBitmapDecode(request.getPosition(), request.getImageBytes(), null, mImages.isTempSaveContent());
            }
            // callback to activity
            if (mImageListener != null) {
                mImageListener.imageDownloaded(request);
            }
            DebugMsg.d(TAG, "-imageDownloaded() pos=" + request.getPosition());
        }
    }

    public void setImageListener(IImageListener l) {
        mImageListener = l;
    }

    /**
     * 현재 표시 범위(사전 로딩 범위 포함) 밖의 캐시된 Bitmap을 제거한다.
     */
    private void clearNotUsedBitmapCache() {
        int req_range_height = (int) ((float) mViewRect.height() * BITMAP_DECODE_REQ_RANGE);
        int indexTop = mImages.getIndexByYPosition(mViewRect.top - req_range_height);
        if (indexTop < 0) {
            indexTop = 0;
        }
        int indexBottom = mImages.getIndexByYPosition(mViewRect.bottom + req_range_height);

        // Indices past the end or negative are clamped to the last image.
        if (mImages.size() <= indexBottom || indexBottom < 0) {
            indexBottom = mImages.size() - 1;
        }
        // Removes every cached index outside [indexTop, indexBottom], with the prefetch margin
        // included.
        for (int i = 0; i < indexTop; i++) {
            mBitmapCache.removeToonImage(i);
        }
        for (int i = indexBottom + 1; i < mImages.size(); i++) {
            mBitmapCache.removeToonImage(i);
        }
    }

    private void updateToonImageForOnDecoded(Bitmap bm, int pos, int toonViewTop,
            int visibleCount) {
        drawToonImages(toonViewTop, visibleCount);
        invalidate();
    }

    private boolean isBitmapCachePosition(int position, int viewTop, int viewBottom) {
        boolean result = false;
        // Tests whether position lies in the window widened by the prefetch margin, clamped to [0,
        // total height], with inclusive indices.
        int req_range_height = (int) ((float) mViewRect.height() * BITMAP_DECODE_REQ_RANGE);
        int preDrawTop = viewTop - req_range_height;
        int preDrawBottom;
        if (preDrawTop < 0) {
            preDrawTop = 0;
        }
        // 상단 위치
        mImages.getIndexByYPosition(preDrawTop);

        preDrawBottom = viewBottom + req_range_height;
        if (mImages.getHeight() < preDrawBottom) {
            preDrawBottom = mImages.getHeight();
        }
        // 하단 위치
        mImages.getIndexByYPosition(viewBottom);

        // 재 계산된 인덱스의 위치
        final int topIndex = mImages.getIndexByYPosition(preDrawTop);
        final int bottomIndex = mImages.getIndexByYPosition(preDrawBottom);

        if (topIndex <= position && position <= bottomIndex) {
            result = true;
        }
        return result;
    }

    /**
     * 비트맵 디코딩이 완료되면 호출됨. <BR>
     * UI 스레드가 아니므로 다른 Runnable로 위임함
     * @param err 에러가 없으면 0
     * @param sequence 다운로드 요청 시에 사용한 시퀀스(디코딩한 비트맵의 고유값)
     * @param pos 디코딩에 사용한 데이터가 대응하는 이미지의 위치(디코딩한 비트맵의 고유값)
     * @param bm 파일에서 디코딩한 비트맵
     */
    @Override
    public void onDecoded(int err, int sequence, int pos, Bitmap bm) {
        // Runs on the decode thread. Only caching happens here; drawing is posted to the UI
        // thread.
        DebugMsg.v(TAG, "+onDecoded(" + err + ", " + sequence + ", " + pos + ", " + bm + ")");
        if (err != 0 || bm == null) {
            // 디코딩 에러 발생
            return;
        }
        synchronized (mBitmapCache) {
            if (sequence != mImages.getSequence()) {
                // 현재 시퀀스가 아님
                // (다른 시퀀스의 비트맵이 디코딩됨)
                DebugMsg.e(TAG, "different sequence");
                return;
            }

            DebugMsg.d(TAG, "mBitmapCache.size()=" + mBitmapCache.size());
            DebugMsg.d(TAG, "bm size =" + bm.getRowBytes() * bm.getHeight());
            DebugMsg.printMemoryInfo();

            // 비트맵을 캐시에 등록
            mBitmapCache.addImage(bm, String.valueOf(pos), pos);
        }

        // A single DecodedRunnable is reused for every result, so run() sees the most recent
        // setData values.
        mOnDecodedRunnable.setData(pos, bm);
        post(mOnDecodedRunnable);

        DebugMsg.v(TAG, "-onDecoded(" + err + ", " + pos + ", " + bm.toString() + ")");
    }

    class DecodedRunnable implements Runnable {
        private int position;
        private Bitmap mBitmap;

        public void setData(int pos, Bitmap bm) {
            this.position = pos;
            this.mBitmap = bm;
        }

        @Override
        public void run() {
            DebugMsg.v(TAG, "+DecodedRunnable.run()");
            // 디코딩이 완료된 시점에 UI스레드를 위해 포스트 받음
            // 캐시 범위 안이면 다시 그리고, 아니면 캐시에서 제거
            int indexTop = mImages.getIndexByYPosition(mViewRect.top);
            int indexBottom = mImages.getIndexByYPosition(mViewRect.bottom);
            int visibleCount = (indexBottom - indexTop + 1);
            // The window may have moved while decoding ran. An out-of-range result is removed from
            // the cache instead of drawn.
            if (isBitmapCachePosition(position, mViewRect.top, mViewRect.bottom)) {
                updateToonImageForOnDecoded(mBitmap, position, indexTop, visibleCount);
            } else {
                DebugMsg.w(TAG, "removeToonImage. pos=" + position);
                mBitmapCache.removeToonImage(position);
            }
            DebugMsg.v(TAG, "-DecodedRunnable.run()");
        }
    }

    /**
     * 플링 처리를 위한 Runnable.
     *
     */
    private class FlingRunnable implements Runnable {
        /** 플링 중에 속도가 줄어드는 비율 */
        private static final float SPEED_RESISTANCE = 0.1f;

        /** 이전 플링 처리 시각 */
        private long mBeforeFlingTime;
        /** 현재 플링 속도 */
        private float mCurrentSpeed;

        FlingRunnable() {
        }

        /**
         * <pre>
         * 플링 시작 시에 호출된다.
         * 플링 시작으로 mCurrentSpeed를 설정하고 run()을 호출한다.
         * </pre>
         * @param speed
         */
        void start(final float speed) {
            mTouchMode = TOUCH_MODE_FLING;
            mCurrentSpeed = speed;
            mBeforeFlingTime = System.currentTimeMillis();
            ToonImagesView.this.post(this);
        }

        private void endFling() {
            mCurrentSpeed = 0;
            mBeforeFlingTime = 0;
            mTouchMode = TOUCH_MODE_REST;
            ToonImagesView.this.removeCallbacks(this);
        }

        @Override
        public void run() {
            switch (mTouchMode) {
                case TOUCH_MODE_FLING:
                    final long curFlingTime = System.currentTimeMillis();
                    final long duration = (curFlingTime - mBeforeFlingTime);
                    mBeforeFlingTime = curFlingTime;
                    // Distance equals speed times elapsed ms since the last frame, so scrolling
                    // stays time-based whatever the frame rate.
                    final float delta = mCurrentSpeed * duration;

                    final int direct = moveViewRect(delta);

                    // 플링 중인 스피드가 저항보다 크면 속도를 줄여서 계속 스크롤
                    boolean fling = true;
                    // Speed drops by 0.1 each frame, not each ms. Example: 1.5 lasts about 15
                    // frames.
                    if (0 < mCurrentSpeed) { // 밑으로 플링 중
                        mCurrentSpeed -= SPEED_RESISTANCE;
                        if (mCurrentSpeed < 0) {
                            fling = false;
                        }
                    } else {
                        mCurrentSpeed += SPEED_RESISTANCE;
                        if (0 < mCurrentSpeed) {
                            fling = false;
                        }
                    }

                    // The fling stops when the speed changes sign or the window hits either end.
                    if (fling && direct == 0) {
                        ToonImagesView.this.post(this);
                    } else {
                        endFling();
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
