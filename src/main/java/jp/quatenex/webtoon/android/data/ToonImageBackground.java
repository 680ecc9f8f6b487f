/*
 * Downloads episode images into a temporary store under ReqType.TOON_TEMPORORY_IMAGE_DIR and
 * reports progress through ToonImageService's static status and listener list. handleStream checks
 * the length and the free external storage. saveStream then writes the body to a ".enc" file with
 * its first 8 bytes XORed with 0xFF, checks the size against the request and records the image
 * through MyToonTemporaryDBHelper. At the last image of an episode or of the whole job, it also
 * saves the temporary content list. requestProcessed notifies the ITempImageListener list, and
 * requestFailed either requeues a network failure or reports it. Request state is rechecked
 * between steps, so paused or canceled requests stop before the next side effect.
 */
package jp.quatenex.webtoon.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.db.MyToonTemporaryDBHelper;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.service.ToonImageService;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.util.DebugMsg;
import jp.quatenex.webtoon.android.util.MemoryStatus;

/**
 * Has no instance fields: all progress lives on each ImageRequest and in ToonImageService's static
 * status, so one instance serves every request.
 */
public class ToonImageBackground implements IRequestListener {

    private static final String TAG  = "ToonImageBackground";

    private static ToonImageBackground instance = null;

    /**
     * 1048576 bytes, that is 1 MiB, must stay free on external storage after the body is stored.
     */
    private static final long      FREE_MEM_SPACE_MARGIN = 1048576L;

    /**
     * Created on the first call; destroyToonImage clears it so the next call builds a new one.
     */
    public static ToonImageBackground getInstance() {
        if (instance == null) {
            instance = new ToonImageBackground();
        }
        return instance;
    }

    /**
     * Returns null when the file is missing, when CryptographicHelper.Decrypt returns null, or
     * when decoding throws; a null filePath throws from the File constructor, which is outside the
     * try.
     */
    public Bitmap loadTemporaryImage(String filePath, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        File filePathFile = new File(filePath);
        if (filePathFile != null && filePathFile.exists()) {
            try {
                byte[] data = CryptographicHelper.Decrypt(filePathFile);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns ToonImageService.DOWNLOAD_STATUS_FAILED_UNMOUNT_SD when external storage is
     * unmounted, DOWNLOAD_STATUS_FAILED_STORAGE when the space left would fall under the margin,
     * and 0 otherwise. Only the unmounted state is rejected here; other states go on to the
     * free-space check. For example, 5 MiB free and a 4.5 MiB body leave 0.5 MiB, which is below
     * 1 MiB, so the result is DOWNLOAD_STATUS_FAILED_STORAGE.
     */
    private int checkFreeMemory(int contentLength) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            return ToonImageService.DOWNLOAD_STATUS_FAILED_UNMOUNT_SD;
        }
        long freeSpace = MemoryStatus.getAvailableExternalMemorySize();
        long expectedFreeSpace = freeSpace - contentLength;
        if (expectedFreeSpace < FREE_MEM_SPACE_MARGIN) {
            return ToonImageService.DOWNLOAD_STATUS_FAILED_STORAGE;
        }
        return 0;
    }

    @Override
    public void requestStarted(Request request) {
    }

    @Override
    public boolean handleStream(int contentLength, InputStream stream, Request request) {
        boolean result = false;
        DebugMsg.i(TAG, "-- handleStream()");
        if (request == null) {
            DebugMsg.w(TAG, "request is null");
            return result;
        }
        DebugMsg.i(TAG, "step1");
        if (contentLength <= 0) {
            try {
                // available() counts only bytes readable without blocking, so it can be smaller
                // than the full body and the free-space check then uses that smaller figure.
                contentLength = stream.available();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }
        DebugMsg.i(TAG, "step2");
        if (contentLength <= 0) {
            DebugMsg.e(TAG, "contentLength is 0");
            return result;
        }
        DebugMsg.i(TAG, "step2");
        // A non-zero code stops the download before any file or directory is created.
        int errorCode = checkFreeMemory(contentLength);
        DebugMsg.i(TAG, "result:" + errorCode);
        if (errorCode != 0) {
            // The error status is stored only while a service instance exists; in both cases the
            // stream is left unread and false is returned.
            ToonImageService service = ToonImageService.getInstance();
            if (service != null) {
                ToonImageService.setImageDownloadStatus(errorCode);
            }
            return result;
        }
        DebugMsg.i(TAG, "step4");
        // The cast assumes that only ImageRequest objects reach this listener.
        ImageRequest dnRequest = (ImageRequest) request;
        try {
            // An IOException escaping saveStream is printed and leaves result false.
            result = saveStream(stream, dnRequest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugMsg.i(TAG, "++ handleStream:" + result);
        return result;
    }

    /**
     * Unlike ToonImage.findCachedImage, this has no null check, so a null id simply becomes "null"
     * in the path.
     */
    public String findCachedBitmap(String id, int section, int position) {
        String filePath = getToonImageBgFilePath(id, section, position);
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            filePath = null;
        }
        return filePath;
    }

    /**
     * For example, id "abc", section 3 and position 7 give TOON_TEMPORORY_IMAGE_DIR +
     * "abc/3/7.enc"; it is static so the path can be built without the instance.
     */
    public static String getToonImageBgFilePath(String id, int section, int position) {
        String path = ReqType.TOON_TEMPORORY_IMAGE_DIR + id + "/" + section + "/";
        String fileName = position + ".enc";
        path += fileName;
        return path;
    }

    /**
     * Returns true only when the write, the size check and the DB insert succeed and, for a last
     * image, the list save succeeds too. A size mismatch or a later pause or cancel deletes the
     * file, but a missing service or a failed insert returns false and keeps it.
     */
    private boolean saveStream(InputStream stream, ImageRequest request) throws IOException {
        DebugMsg.i(TAG, "saveStream()");
        DebugMsg.i(TAG, "step1");
        String filePath = getToonImageBgFilePath(request.getId(), request.getSequence(), request.getPosition());
        File file = new File(filePath);
        DebugMsg.i(TAG, "step2");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // STATE_PAUSED or STATE_CANCELED is checked again before each later side effect (file
        // write, DB insert, list save), so a request that enters those states partway stops before
        // the next one.
        if (request.getState() == ReqType.STATE_PAUSED
                || request.getState() == ReqType.STATE_CANCELED) {
            // This check runs before the file is opened, so a paused or canceled request leaves at
            // most the directory behind.
            return false;
        }
        DebugMsg.i(TAG, "step3");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Each read fills up to 64 KiB of the buffer, and only len bytes of it are masked and
            // written.
            byte[] buf = new byte[64 * 1024];
            int len = -1;

            boolean loops = true;
            int masked = 0;
            while (loops) {
                DebugMsg.i(TAG, "stream.read start!!");
                len = stream.read(buf);
                DebugMsg.i(TAG, "stream.read:" + len);
                // -1 marks end of stream and ends the loop; each other count is written as it
                // arrives.
                if (len < 0) {
                    loops = false;
                    DebugMsg.i(TAG, "loops is false");
                    break;
                }

                // Masking is counted across reads, so it covers the file's first 8 bytes even
                // when they arrive over several reads.
                // 첫 8바이트만 0xFF로 XOR 하여 저장한다
                for (int i = 0; masked < 8 && i < len; i++, masked++) {
                    // For example, 0x89 becomes 0x76. If the first read returns 5 bytes, masked
                    // reaches 5 and the next read masks only its first 3 bytes; XOR keeps the byte
                    // count unchanged.
                    buf[i] = (byte) (buf[i] ^ 0xFF);
                }
                fos.write(buf, 0, len);
            }
            DebugMsg.i(TAG, "step4");
            // Closed here so that file.length() below sees all written bytes; closing again in
            // finally has no further effect on a FileOutputStream.
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            DebugMsg.e(TAG, "downloadStream exception: " + ex.getMessage());
            // An I/O failure during the copy removes the partial file before returning false.
            file.delete();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DebugMsg.e(TAG, "FileOutputStream close failed : " + e.getLocalizedMessage());
                }
            }
        }
        // The bytes on disk must equal the request's expected image size exactly; any mismatch
        // deletes the file.
        if (file.length() != request.getImageSize()) {
            DebugMsg.e(TAG, "different file size:" + file.length() + "," + request.getImageSize());
            file.delete();
            return false;
        }
        DebugMsg.d(TAG, "fileSize:" + file.length());
        DebugMsg.i(TAG, "step5");
        // Without a running service there is no progress to update, so false is returned.
        ToonImageService service = ToonImageService.getInstance();
        if (service == null) {
            return false;
        }
        DebugMsg.i(TAG, "step6");
        if (request.getState() == ReqType.STATE_PAUSED
                || request.getState() == ReqType.STATE_CANCELED) {
            file.delete();
            return false;
        }

        DebugMsg.v(TAG, "asyncInsertTemporaryImages()");
        MyToonTemporaryDBHelper dbHelper = MyToonTemporaryDBHelper.getInatance();
        // Only a successful insert lets the flow reach the list save; on failure the file stays on
        // disk.
        boolean inserted = dbHelper.asyncInsertTemporaryImages(request);
        DebugMsg.d(TAG, "inserted1:" + inserted);
        if (!inserted) {
            return false;
        }
        DebugMsg.i(TAG, "step7");

        if (request.getState() == ReqType.STATE_PAUSED
                || request.getState() == ReqType.STATE_CANCELED) {
            file.delete();
            return false;
        }
        DebugMsg.i(TAG, "step8");

        // For example, with imageCount 12, position 11 is the episode's last image. A
        // totalPosition equal to totalImageCount - 1 is the last image of the whole job. Otherwise
        // inserted keeps its true value from the DB step.
        if (request.getTotalPosition() == service.getTotalImageCount() - 1
                || request.getPosition() == request.getImageCount() - 1) {
            DebugMsg.v(TAG, "saveTemporaryToonList()");
            inserted = saveTemporaryToonList(request);
        }
        DebugMsg.d(TAG, "inserted2:" + inserted);
        return inserted;
    }

    public static void destroyToonImage() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Ignores paused requests and requeues a network failure that still has retries left.
     * Otherwise it tells every ITempImageListener that the download failed.
     */
    @Override
    public void requestFailed(Request request) {

        DebugMsg.i(TAG, "requestFailed()");
        Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler == null) {
            return;
        }

        // The cast happens before the paused check, so a non-image request throws even when it is
        // paused.
        final ImageRequest req = (ImageRequest) request;
        if (req.getState() == ReqType.STATE_PAUSED) {
            return;
        }
        final ToonImageService toonImageService = ToonImageService.getInstance();
        if (toonImageService == null) {
            return;
        }
        // DOWNLOAD_STATUS_PROCESSED is turned into DOWNLOAD_STATUS_FAILED_NETWORK so the retry
        // branch below sees an error state.
        int status = ToonImageService.getImageDownloadStatus();
        if (status == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
            ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK);
        }
        // 오류 상태에서 재시도 횟수가 남아 있으면 같은 요청을 다시 넣는다.
        if (ToonImageService.getImageDownloadStatus() == ToonImageService.DOWNLOAD_STATUS_FAILED_NETWORK) {
            int position = req.getPosition();
            // This is the last valid position rather than a count: 10 images give 9, so positions
            // 0 to 9 can retry.
            int imageCount = req.getImageCount() - 1;

            DebugMsg.i(TAG, "position:" + position);
            DebugMsg.i(TAG, "imageCount:" + imageCount);
            DebugMsg.i(TAG, "retryCount:" + req.getRetryCount());
            DebugMsg.i(TAG, "state:" + request.getState());
            // Retry only while the position is within the episode and retries remain. The status
            // goes back to DOWNLOAD_STATUS_PROCESSED and the same request is queued again, with the
            // retry count used up after enqueuing.
            if (position <= imageCount && req.getRetryCount() > 0) {
                DebugMsg.i(TAG, "Retry !!!");
                ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_PROCESSED);
                toonImageService.enqueueNetworkController(request, ReqType.PRIORITY_HIGH);
                req.useRetryCount();
                return;
            }
        }

        // The sync object's lock and then the list's lock are held for the whole loop;
        // postImageDownloadListener takes the same two locks in the same order.
        ToonImageService.DownloadListenerSync listenerSync = ToonImageService.downloadListenerSync;
        DebugMsg.i(TAG, "listenerSync:" + listenerSync);
        if (listenerSync == null) {
            return;
        }
        synchronized (listenerSync) {
            final ArrayList<ITempImageListener> downloadListener = listenerSync
                    .getImageDownloadListenerList();
            DebugMsg.i(TAG, "downloadListener:" + downloadListener);
            if (downloadListener == null) {
                return;
            }
            synchronized (downloadListener) {
                for (final ITempImageListener listener : downloadListener) {
                    DebugMsg.i(TAG, "listener:" + listener);
                    if (listener == null) {
                        continue;
                    }
                    // ToonImageService listeners are called at once on the current thread, while
                    // the rest are posted to the UI handler, so the service reacts before any UI
                    // listener runs.
                    if (listener instanceof ToonImageService) {
                        listener.tempImageDownloadFailed(req);
                        continue;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.tempImageDownloadFailed(req);
                        }
                    });
                }
            }
        }
    }

    /**
     * If no list item matches the sequence, the content-list row is skipped, but the temporary
     * tables are still written unless the state is ReqType.STATE_PAUSED or STATE_CANCELED.
     */
    private boolean saveTemporaryToonList(ImageRequest request) {
        DataController ctrl = DataController.getInstance();

        int sequence = request.getSequence();
        // The sequence selects the episode's entry in the global download list, and that entry
        // supplies the title and thumbnail URL for the stored row.
        ToonContentListItem item = GlobalDownloadContentList.getBySequence(sequence);
        if (item != null) {
            ctrl.saveTemporaryToonContentList(
                    request.getId(), item.getItemTitle(), item.getThumbnailURL(), sequence);
        }

        if (request.getState() != ReqType.STATE_PAUSED && request.getState() != ReqType.STATE_CANCELED) {
            // The result of this call becomes saveStream's return value for the last image.
            return ctrl.executeQueryTemporaryTables(request);
        }

        return false;
    }

    /**
     * Sends tempImageDownloadComplete for the job's last image and tempImageDownloaded for every
     * other image. ToonImageService listeners are called directly and the rest are posted to the
     * UI handler.
     */
    private void postImageDownloadListener(final ImageRequest request,
            final ToonImageService service) {
        final Handler handler = ToonApplication.getInstance().getUiHandler();
        if (handler == null) {
            return;
        }

        // The status is read before any lock is taken, so a cancel set later is not seen by this
        // call.
        int imageStatus = ToonImageService.getImageDownloadStatus();
        // DOWNLOAD_STATUS_CANCEL suppresses all progress and completion notifications.
        if (imageStatus == ToonImageService.DOWNLOAD_STATUS_CANCEL) {
            return;
        }
        ToonImageService.DownloadListenerSync listenerSync = ToonImageService.downloadListenerSync;
        DebugMsg.i(TAG, "listenerSync:" + listenerSync);
        if (listenerSync == null) {
            return;
        }
        synchronized (listenerSync) {
            final ArrayList<ITempImageListener> downloadListener = listenerSync
                    .getImageDownloadListenerList();
            DebugMsg.i(TAG, "downloadListener:" + downloadListener);
            if (downloadListener == null) {
                return;
            }
            synchronized (downloadListener) {
                // The last image overall sets DOWNLOAD_STATUS_COMPLETE before notifying, so
                // listeners run after the status already reads complete.
                if (request.getTotalPosition() == service.getTotalImageCount() - 1) {
                    // 마지막 이미지 : 다운로드 완료를 알린다.
                    ToonImageService.setImageDownloadStatus(ToonImageService.DOWNLOAD_STATUS_COMPLETE);
                    // Null listeners are skipped before any call or post.
                    for (final ITempImageListener listener : downloadListener) {
                        DebugMsg.i(TAG, "last listener:" + listener);
                        if (listener == null) {
                            continue;
                        }

                        if (listener instanceof ToonImageService) {
                            listener.tempImageDownloadComplete(request);
                            continue;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.tempImageDownloadComplete(request);
                            }
                        });
                    }
                } else {
                    // For images that are not the last, null listeners are filtered inside each
                    // branch instead of before it.
                    for (final ITempImageListener listener : downloadListener) {
                        DebugMsg.i(TAG, "continue listener:" + listener);
                        if (listener instanceof ToonImageService) {
                            if (listener != null) {
                                listener.tempImageDownloaded(request);
                            }
                            continue;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.tempImageDownloaded(request);
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Logs the request's positions and counts, then hands off to postImageDownloadListener.
     */
    @Override
    public void requestProcessed(Request request) {
        final ImageRequest req = (ImageRequest) request;
        final ToonImageService toonImageService = ToonImageService.getInstance();
        DebugMsg.v(TAG, "requestProcessed()");
        DebugMsg.d(TAG, "position:" + req.getPosition());
        DebugMsg.d(TAG, "imageCount:" + req.getImageCount());
        DebugMsg.d(TAG, "sequence:" + req.getSequence());
        DebugMsg.d(TAG, "totalPosition:" + req.getTotalPosition());
        if (toonImageService != null) {
            DebugMsg.d(TAG, "totalImageCount:" + toonImageService.getTotalImageCount());
        }
        // With no ToonImageService instance, no listener is notified.
        if (toonImageService == null) {
            return;
        }
        postImageDownloadListener(req, toonImageService);
    }

}
