/*
 * Callback contract reporting an ImageRequest's outcome: completed, downloaded or failed.
 */
package jp.quatenex.webtoon.android.data;

import jp.quatenex.webtoon.android.net.ImageRequest;

public interface IImageListener {

    public void imageDownloadComplete(ImageRequest request);

    public void imageDownloaded(ImageRequest request);

    public void imageDownloadFailed(ImageRequest request);
}
