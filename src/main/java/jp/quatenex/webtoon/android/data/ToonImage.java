/*
 * Caches episode images as files under ReqType.TOON_IMAGE_DIR, with the path built from id,
 * section and position, and reads them back as bitmaps. As a request listener, handleStream reads
 * the whole response body into memory, keeps the bytes on the ImageRequest and writes them to the
 * cache path. requestProcessed and requestFailed then post the outcome to the request's
 * IImageListener through the application's UI handler. The size getters parse numeric values read
 * through getValue and give 0 when the value is missing. One shared instance is created lazily and
 * dropped by destroyToonImage.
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
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.Utility;

/**
 * 웹툰 이미지 클래스
 */
public class ToonImage extends Item implements IRequestListener {
    private static final String TAG = "ToonImage";

    private static ToonImage instance = null;

    /**
     * Created on the first call; after destroyToonImage clears it, the next call builds a fresh
     * instance.
     */
    public static ToonImage getInstance() {
        if (instance == null) {
            instance = new ToonImage();
        }
        return instance;
    }

    /** 파일 크기 * */
    public int getFileSize() {
        String value = getValue("fileSize");
        // A missing value gives 0, but a non-numeric value makes Integer.parseInt throw
        // NumberFormatException instead.
        return Utility.isNullString(value) ? 0 : Integer.parseInt(value);
    }

    /** 높이 * */
    public int getHeight() {
        String value = getValue("height");
        return Utility.isNullString(value) ? 0 : Integer.parseInt(value);
    }

    /** 폭 * */
    public int getWidth() {
        String value = getValue("width");
        return Utility.isNullString(value) ? 0 : Integer.parseInt(value);
    }

    /** url * */
    public String getUrl() {
        return getValue("url");
    }

    /**
     * A null path returns null without touching the disk; a file BitmapFactory cannot decode also
     * yields null, as does any exception, which is printed.
     */
    public Bitmap loadCachedImage(String filePath, BitmapFactory.Options options) {
        if (filePath == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the path only when a file already exists there, so the result can go straight to
     * loadCachedImage; a null id gives null.
     */
    public String findCachedImage(String id, int section, int position) {
        if (id == null) {
            return null;
        }
        String filePath = null;
        filePath = getToonImagePath(id, section, position);
        File imageFile = new File(filePath);
        if (imageFile == null || imageFile.exists() == false) {
            filePath = null;
        }
        return filePath;
    }

    public void cleanCachedData() {
        // Clears the whole cache directory, not just one id's images.
        Utility.deleteListOfFiles(ReqType.TOON_IMAGE_DIR);
    }

    /**
     * For example, id "abc", section 3 and position 7 give TOON_IMAGE_DIR + "abc/3/7" with no
     * extension; saveCacheImage and findCachedImage both depend on this layout.
     */
    public String getToonImagePath(String id, int section, int position) {
        String path = ReqType.TOON_IMAGE_DIR + id + "/" + section + "/";
        path += String.valueOf(position);
        return path;
    }
    
    private boolean saveCacheImage(ImageRequest request, byte[] bytes) {
        // The request's sequence fills the section slot of the path.
        String filePath = getToonImagePath(request.getId(), request.getSequence(),
                request.getPosition());
        File imageFile = new File(filePath);
        FileOutputStream fos = null;
        try {
            File dir = imageFile.getParentFile();
            // Missing id and section folders are created before the file is opened, since
            // FileOutputStream does not create parent directories.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(imageFile);
            fos.write(bytes);
            return true;
        } catch (FileNotFoundException e) {
            DebugMsg.e(TAG, "FileNotFoundException: " + e.getLocalizedMessage());
        } catch (IOException ex) {
            DebugMsg.e(TAG, "IOException: " + ex.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DebugMsg.e(TAG, "FileOutputStream close failed : " + e.getLocalizedMessage());
                }
            }
        }
        return true;
    }

    @Override
    public boolean handleStream(int contentLength, InputStream stream, Request request) {
        boolean result = false;
        if (request == null) {
            DebugMsg.w(TAG, "request is null in handleToonListThumbnail()");
            return false;
        }

        byte[] bytes = null;
        try {
            bytes = Utility.downloadStream(stream);
            stream.close();
        } catch (IOException e) {
            DebugMsg.e(TAG, "handleToonListThumbnail() : " + e.getLocalizedMessage());
        }

        // A failed or empty download returns false before anything is written, so no empty cache
        // file is created.
        if (bytes == null || bytes.length == 0) {
            DebugMsg.e(TAG, "ToonImage download failed");
            return result;
        }
        // Every request given to this listener must be an ImageRequest; any other type throws
        // ClassCastException here.
        ImageRequest dnRequest = (ImageRequest) request;
        dnRequest.setImageBytes(bytes);
        result = saveCacheImage(dnRequest, bytes);
        return result;
    }

    public static void destroyToonImage() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void requestStarted(Request request) {
        // do nothing
    }

    @Override
    public void requestFailed(Request request) {
        // A request in ReqType.STATE_PAUSED gets no failure callback.
        if (request.getState() == ReqType.STATE_PAUSED) {
            return;
        }
        // With no UI handler, the failure is dropped without any callback.
        Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler == null) {
            return;
        }
        final ImageRequest req = (ImageRequest) request;
        final IImageListener imageListener = req.getImageListener();
        if (imageListener == null) {
            return;
        }
        // imageDownloadFailed runs later on the handler's thread, not on the thread that reported
        // the failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageListener.imageDownloadFailed(req);
            }
        });
    }

    @Override
    public void requestProcessed(Request request) {
        // The same posting path as requestFailed but with no paused-state check, so
        // imageDownloaded is posted whenever a handler and listener exist.
        Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler == null) {
            return;
        }
        final ImageRequest req = (ImageRequest) request;
        final IImageListener imageListener = req.getImageListener();
        if (imageListener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageListener.imageDownloaded(req);
            }
        });
    }
}
