package jp.quatenex.webtoon.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class Thumbnail {

	protected static final String NOTWORKING_PREFIX = "n:";
	/**
	 * Must equal NOTWORKING_PREFIX.length() ("n:" is two characters). Change both together.
	 */
	protected static final int NOTWORKING_PREFIX_LENGTH = 2;
	protected static final long NOTWORKING_INTERVAL_MSEC = 600000l; // 10분 => 10 * 60 * 1000
	protected static final int MAX_CACHE_SIZE = 20;
	
    private Bitmap notWorkingThumbnail;
	
    /**
     * 네트웍 오류로 콘텐츠를 내지 못하는 경우의 데이타 Prefix 값
     * @return prefix
     */
    public String getNewtorkPrefix()
    {
        return "n:";
    }

    /**
     * 네트웍 에러 때 보여줄 기본 이미지
     * 
     * @return 기본 이미지, 로딩 실패 시 null
     */
    public Bitmap getNotWorkingThumbnail()
    {
        // Decoded lazily and kept for later calls. A failed decode leaves the field null, so the
        // next call tries again.
        if (notWorkingThumbnail == null) {
            try {
                notWorkingThumbnail = BitmapFactory.decodeResource(
                        ToonApplication.getInstance().getResources(), R.drawable.default_image);
            } catch (OutOfMemoryError OOMe) {
                DebugMsg.printMemoryInfo();
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        return notWorkingThumbnail;
    }

    /**
     * Decodes the cached file at the given path; null for a null path or a failed decode.
     * Subclasses that store files override it.
     */
    public Bitmap loadCachedBitmap(String bitmapPath) {
        return bitmapPath == null ? null : BitmapFactory.decodeFile(bitmapPath);
    }

    /**
     * Path of the cached file for the id. The base class keeps no files, so it always returns
     * null; subclasses that store files override it.
     */
    public String findCachedBitmap(String id) {
        return null;
    }

    /**
     * Stores the downloaded bytes. The base class keeps nothing; subclasses that store files
     * override it.
     */
    protected void addBitmapToCache(ThumbnailRequest request, byte[] data) {
    }
}
