/*
 * Keeps one shared thumbnail cache for the toon list, with one file per request id under
 * ReqType.TOON_LIST_THUMBNAIL_DIR. handleStream reads the whole download and writes the bytes to
 * that file. It then decodes them into a bitmap stored on the ThumbnailRequest, and
 * requestProcessed hands that request to its listener through the UI handler. On the disk side,
 * findCachedBitmap gives the path of a non-empty file, and loadCachedBitmap decodes it and deletes
 * it if it can't be decoded.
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
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

public class ToonThumbnail extends Thumbnail implements IRequestListener {

    private final static String TAG = "ToonThumbnail";

    private static ToonThumbnail toonThumbnail = null;

    private ToonThumbnail() {

    }

    /**
     * Creates the instance on first call; after destroyToonThumbnail the next call builds a fresh
     * one, while files already written stay on disk.
     */
    public static ToonThumbnail getInstance() {
        if (toonThumbnail == null) {
            toonThumbnail = new ToonThumbnail();
        }
        return toonThumbnail;
    }

    public static void destroyToonThumbnail() {
        if (toonThumbnail != null) {
            toonThumbnail = null;
        }
    }

    /**
     * Returns null for a null path or when memory runs out. Any other decode failure leaves bitmap
     * null and deletes the file.
     */
    @Override
    public Bitmap loadCachedBitmap(String bitmapPath) {
        Bitmap bitmap = null;
        if (bitmapPath != null) {
            try {
                bitmap = BitmapFactory.decodeFile(bitmapPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                DebugMsg.printMemoryInfo();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null here means the file exists but won't decode, so it is deleted;
            // findCachedBitmap then returns null for that id and the thumbnail counts as not
            // cached.
            if (bitmap == null) {
                DebugMsg.w(TAG,"BitmapFactory decodeFile returned null - " + bitmapPath);
                Utility.deleteFile(bitmapPath);
            }
        }

        return bitmap;
    }

    @Override
    public String findCachedBitmap(String id) {
        // This path is built by concatenation, while addBitmapToCache uses new File(dir, id); both
        // name the same file only when the directory constant ends with a path separator.
        String outFile = ReqType.TOON_LIST_THUMBNAIL_DIR + id;
        File file = new File(outFile);

        if (file.exists()) {
            // A zero-length file counts as missing, so an empty write never reaches decoding.
            if (file.length() == 0) {
                outFile = null;
            }
        } else {
            outFile = null;
        }

        return outFile;
    }

    @Override
    protected void addBitmapToCache(final ThumbnailRequest request, final byte[] data) {

        String fileName = request.getId();
        FileOutputStream fos = null;
        File file = new File(ReqType.TOON_LIST_THUMBNAIL_DIR, fileName);
        try {
            // The directory is created first because FileOutputStream throws FileNotFoundException
            // when the parent is absent.
            final File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // Overwrites any earlier file for the same id; write errors are only logged, and
            // handleStream still decodes the bytes it holds.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();

        } catch (FileNotFoundException fe) {
            DebugMsg.e(TAG, "FileNotFoundException: " + fe.getLocalizedMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return;

        } catch (IOException ioe) {
            DebugMsg.e(TAG, "IOException: " + ioe.getLocalizedMessage());

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return;

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean handleStream(final int httpCode, final InputStream in, final Request request) {
        if (request == null) {
            DebugMsg.w(TAG, "request is null in handleToonListThumbnail()");
            return false;
        }

        byte[] data = null;
        boolean success = false;

        try {
            // If reading fails, data stays null and the method returns false without touching the
            // cache.
            data = Utility.downloadStream(in);
            in.close();

        } catch (IOException io) {
            DebugMsg.e(TAG, "handleToonListThumbnail() : "
                    + io.getLocalizedMessage());
        }

        if (data == null) {
            DebugMsg.e(TAG, "Thumbnail download failed");

        } else {
            try {
                // A request of another type makes this cast throw ClassCastException, which the
                // generic catch absorbs, leaving success false.
                ThumbnailRequest thumbnailRequest = (ThumbnailRequest) request;

                // Written before decoding, so the bytes reach disk even if decoding then runs out
                // of memory.
                addBitmapToCache(thumbnailRequest, data);

                // Create the bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // decodeByteArray returns null rather than throwing for bytes it can't decode, so
                // the request may carry a null bitmap while success is still true.
                thumbnailRequest.setBitmap(bitmap);
                success = true;

            } catch (OutOfMemoryError e) {
                DebugMsg.printMemoryInfo();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Nothing is posted on failure, so the thumbnail listener hears nothing about a failed
     * request.
     */
    @Override
    public void requestFailed(Request request) {

    }

    @Override
    public void requestProcessed(Request request) {
        Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler != null) {

            final ThumbnailRequest req = (ThumbnailRequest) request;
            final IThumbnailListener listener = req.getThumbnailListener();

            if (listener != null) {
                // Posting runs thumbnailDownloaded on the handler's thread rather than on the
                // thread that processed the request; with no handler the listener is not called.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.thumbnailDownloaded(req);
                    }
                });
            }
        }
    }

    @Override
    public void requestStarted(Request request) {

    }

}
