/*
 * Caches content thumbnails as files on disk and acts as the network listener for thumbnail
 * requests. When a download arrives, handleStream reads all bytes, writes them to a path built
 * from the request's id and sequence, decodes them into a Bitmap and stores it on the request.
 * requestProcessed and requestFailed then post the request's IThumbnailListener callback to the
 * application's UI handler. On a later pass, findCachedBitmap gives the cached path and
 * loadCachedBitmap decodes it.
 */
package jp.quatenex.webtoon.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.net.ContentThumbnailRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ContentThumbnail extends Thumbnail implements IRequestListener {
    private static final String TAG = "ContentThumbnail";

    /**
     * Returns null for a null path or on OutOfMemoryError, and in that case the file stays on
     * disk. Any other decode failure leaves bitmap null, which deletes the file so
     * findCachedBitmap stops reporting it.
     */
    public Bitmap loadCachedBitmap(final String aFilePath) {
        if (aFilePath == null) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(aFilePath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            DebugMsg.printMemoryInfo();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            DebugMsg.w(TAG, "BitmapFactory decodeFile returned null - " + aFilePath);
            Utility.deleteFile(aFilePath);
        }

        return bitmap;
    }

    /**
     * Returns the path only when the file exists and is non-empty, so a zero-length file counts as
     * not cached.
     */
    public String findCachedBitmap(String aId, int aSeq) {
        String filePath = getThumbnailPath(aId, aSeq);
        File file = new File(filePath);
        if (file.exists()) {
            if (file.length() == (long)0) {
                filePath = null;
            }
        } else {
            filePath = null;
        }
        return filePath;
    }

    /**
     * The path is the thumbnail directory plus id, a slash and sequence: id "a1" with sequence 3
     * gives the directory followed by "a1/3", one file per sequence.
     */
    public static String getThumbnailPath(String aId, int aSeq) {
        if (aId == null) {
            return null;
        }

        return ReqType.TOON_CONTENTLIST_THUMBNAIL_DIR + aId + "/" + String.valueOf(aSeq);
    }

    protected void addBitmapToCache(ContentThumbnailRequest aRequest, byte[] aBytes) {
        String filePath = getThumbnailPath(aRequest.getId(), aRequest.getSequence());

        File file = new File(filePath);
        // Skips rewriting only when the existing file already has exactly as many bytes as the new
        // data. A file of any other length is overwritten.
        if (file.exists() && (file.length() == (long)aBytes.length)) {
            DebugMsg.e(TAG, file.getAbsolutePath() + " aleady exist");
            return;
        }

        FileOutputStream os = null;

        try {
            // Missing parent directories are created first because FileOutputStream cannot create
            // them. Write failures are only logged, so callers cannot tell whether the cache file
            // was written.
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            os = new FileOutputStream(file);
            os.write(aBytes);
        } catch (FileNotFoundException e) {
            DebugMsg.e(TAG, "FileNotFoundException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean handleStream(int aContentLength, InputStream aStream, Request aRequest) {
        DebugMsg.v(TAG, "handleStream()");
        if (aRequest == null) {
            DebugMsg.w(TAG, "request is null in handleToonListThumbnail()");
            return false;
        }

        boolean result = false;
        byte[] byteResponse = null;
        try {
            byteResponse = Utility.downloadStream(aStream);
            aStream.close();
        } catch (IOException e) {
            DebugMsg.e(TAG, "handleToonListThumbnail() : " + e.getLocalizedMessage());
        }

        // A null result means the read failed, so nothing is cached and the request is not marked
        // handled.
        if (byteResponse == null) {
            DebugMsg.e(TAG, "Thumbnail download failed");
            return false;
        }

        try {
            ContentThumbnailRequest req = (ContentThumbnailRequest)aRequest;

            // Caching happens before decoding, so the bytes are saved even when decoding fails.
            // Because decodeByteArray returns null for undecodable data without throwing, result
            // can be true with a null bitmap set on the request.
            addBitmapToCache(req, byteResponse);

            Bitmap thumbnail = BitmapFactory.decodeByteArray(byteResponse, 0, byteResponse.length);
            req.setBitmap(thumbnail);

            result = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void requestFailed(Request aRequest) {
        // Both notifications run the listener on the UI thread via post. If there is no UI handler
        // or the request has no listener, the outcome is silently dropped.
        Handler uiHandler = ToonApplication.getInstance().getUiHandler();
        if (uiHandler != null) {
            final ContentThumbnailRequest req = (ContentThumbnailRequest)aRequest;
            final IThumbnailListener listener = req.getThumbnailListener();
            if (listener != null) {
                Runnable notifyDownloadFailed = new Runnable() {
                    @Override
                    public void run() {
                        listener.thumbnailDownloadFailed(req);
                    }
                };
                uiHandler.post(notifyDownloadFailed);
            }
        }
    }

    @Override
    public void requestProcessed(Request aRequest) {
        Handler uiHandler = ToonApplication.getInstance().getUiHandler();
        if (uiHandler != null) {
            final ContentThumbnailRequest req = (ContentThumbnailRequest)aRequest;
            final IThumbnailListener listener = req.getThumbnailListener();
            if (listener != null) {
                Runnable notifyDownloadCompleted = new Runnable() {
                    @Override
                    public void run() {
                        listener.thumbnailDownloaded(req);
                    }
                };
                uiHandler.post(notifyDownloadCompleted);
            }
        }
    }

    /**
     * Nothing is done when a thumbnail request starts.
     */
    @Override
    public void requestStarted(Request aRequest) {
    }
}
