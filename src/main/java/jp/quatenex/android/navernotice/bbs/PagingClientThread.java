/*
 * Runs one post-list request for a notice board on its own thread. The constructor builds the
 * whole request up front: JSON format, the config's default page size and the given page. It wraps
 * that request in an HTTP client together with the handler that receives the outcome. run() does
 * nothing but call connect on that client, so all of the work happens on this thread once start()
 * is called.
 */
package jp.quatenex.android.navernotice.bbs;

import android.os.Handler;

import jp.quatenex.android.navernotice.NaverNoticeHttpClient;
import jp.quatenex.android.navernotice.bbs.net.BBSNoticeGetPostList;

class PagingClientThread extends Thread {
    private int page = 0;
    private NaverNoticeHttpClient client;

    public PagingClientThread(int page, BBSNoticeNetConfig config, Handler afterRequestHandler) {
        this.page = page;

        BBSNoticeGetPostList postListGetRequest = new BBSNoticeGetPostList(config);
        postListGetRequest.setFormat(BBSNoticeConstants.ApiFormat.JSON);
        postListGetRequest.setPageSize(config.getDefaultPageSize());
        // getPage reads the field set just above, so the request gets the constructor's page;
        // calling setPage after construction does not change the request already built here.
        postListGetRequest.setPage(getPage());

        this.client = new NaverNoticeHttpClient(postListGetRequest, afterRequestHandler);
    }

    public void run() {
        client.connect();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    /**
     * Replacing the client before start() changes which request run() sends; after start() the
     * thread may already be connecting with the old one.
     */
    public void setClient(NaverNoticeHttpClient client) {
        this.client = client;
    }

    public NaverNoticeHttpClient getClient() {
        return client;
    }
    
}
