/*
 * Runs a background worker that takes requests from a NetworkController one at a time, fetches
 * each URL over HTTP and hands the response stream to the request's listener. For each request it
 * sends requestStarted, then requestProcessed on success or requestFailed on any failure; a
 * request taken while offline gets only requestFailed. The loop ends when dequeue returns null.
 * Another thread may call cancel at any point, so the connection, stream, request and canceled
 * flag are shared under this object's lock, and the worker checks the flag both before and after
 * the listener reads the stream.
 */
package jp.quatenex.webtoon.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import android.os.Process;

import jp.quatenex.android.commons.net.HttpClientHelper;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.util.DebugMsg;

public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    private InputStream inputStream;
    private URLConnection connection;
    private Request request;

    private boolean canceled;
    private NetworkController netControl;

    /**
     * Timeouts in milliseconds: 30 s to connect, 30 s per read for ordinary requests and 60 s per
     * read for an ImageRequest.
     */
    private static int URL_CONNECTION_TIMEOUT_MSEC = 30 * 1000;
    private static int URL_READ_TIMEOUT_MSEC = 30 * 1000;
    private static int URL_IMAGE_READ_TIMEOUT_MSEC = 60 * 1000;

    /**
     * The controller is both the source of requests and the owner that drops its reference to this
     * worker once dequeue finds nothing.
     */
    public DownloadThread(NetworkController netCtrlArg) {
        this.netControl = netCtrlArg;
    }

    /**
     * Synchronized so cancel sees the stream currently being read and can close it from another
     * thread.
     */
    private synchronized void setStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    private synchronized void setConnection(URLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // Lowers both the process-level priority and the Java thread priority, so downloads run
        // behind other threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        setPriority(Thread.MIN_PRIORITY);

        while (true) {
            // Cleared before dequeue, so a cancel arriving while the queue is consulted has no
            // request to mark.
            request = null;
            Request next = netControl.dequeue(this);
            // Resets the flag together with publishing the request so a cancel aimed at the
            // previous request does not fail this one, and a cancel of this one is kept.
            synchronized (this) {
                request = next;
                this.canceled = false;
            }
            if (request == null) {
                break;
            }

            // Checked for each request; when offline the request fails at once and requestStarted
            // is never sent.
            boolean isConnected = ToonApplication.getInstance().isNetworkConnected();

            if (!isConnected) {
            	DebugMsg.i(TAG, "Request Failed... wifi is not connected or paused.");
            	handleSendRequestFailed(request);
            	continue;
            }

            sendRequestStarted(request);

            InputStream inStream = null;
            InputStream gzIn = null;
            try {
                boolean isCanceled = false;

                final URL url = request.getUrl();
                final URLConnection conn = url.openConnection();

                // Only HTTP connections are handled; any other kind fails the request, and the
                // finally block still resets the stream and connection.
                if (conn == null
                        || !(conn instanceof HttpURLConnection)) {
                	DebugMsg.i(TAG, "Request Failed... HttpConnection not connected.");
            		handleSendRequestFailed(request);

                    continue;
                }

                ((HttpURLConnection) conn).setConnectTimeout(URL_CONNECTION_TIMEOUT_MSEC);

                // Images get the longer read timeout and no gzip; other requests ask for gzip,
                // which is unwrapped below when the server answers with that encoding.
                if (request instanceof ImageRequest) {
	            	((HttpURLConnection) conn).setReadTimeout(URL_IMAGE_READ_TIMEOUT_MSEC);
                } else {
	                ((HttpURLConnection) conn).setReadTimeout(URL_READ_TIMEOUT_MSEC);
	            	((HttpURLConnection) conn).addRequestProperty("Accept-Encoding", "gzip");
                }

                conn.setRequestProperty("User-Agent",  HttpClientHelper.makeUserAgent(ToonApplication.getInstance().getApplicationContext(), "androidapp.webtoon"));
                // Published before connect, so a concurrent cancel can reach the connection while
                // it is still being opened.
                setConnection(conn);
                conn.connect();

                // gzIn keeps the raw stream so it can be closed on its own in finally, after the
                // GZIPInputStream that wraps it.
                if (conn != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                	InputStream is = conn.getInputStream();
                    gzIn = is;
                    inStream = new GZIPInputStream(is);
                } else {
                	inStream = conn.getInputStream();
                }
                 
    			// Published so cancel can close the stream the listener is about to read.
    			setStream(inStream);

                // Can be -1 when the server sends no length; it goes unchanged to handleStream.
                int contentLength = conn.getContentLength();

                // Dump headers
                Map<String, List<String>> headers = conn.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    // String.valueOf turns the null key that HttpURLConnection uses for the status
                    // line into text instead of failing.
                    StringBuilder sb = new StringBuilder(String.valueOf(entry.getKey()))
                        .append("=")
                        .append(entry.getValue());
                    DebugMsg.d(TAG, sb.toString());
                }

                // Check for cancellation before handing the stream to the listener
                synchronized (this) {
                    isCanceled = this.canceled;
                }

                if (isCanceled) {
                	DebugMsg.i(TAG, "Request Failed... isCanceled(1):" + request.state +", url:" + request.getUrl());
                	handleSendRequestFailed(request);
                } else {
                    // The listener reads the stream and reports whether it handled it; false fails
                    // the request even when no cancel arrived.
                    boolean handled = request.getRequestListener()
                        .handleStream(contentLength, inStream,
                                request);
                    DebugMsg.d(TAG, "handleStream() returned for:"
                            + request.getUrl()
                            + " handled:" + handled);
                    // Rechecked because a cancel may arrive while the listener is still reading.
                    synchronized (this) {
                        isCanceled = this.canceled;
                    }
                    if (!handled || isCanceled) {
	                    DebugMsg.i(TAG, "Request Failed... isCanceled(2)., url:" + request.getUrl());
                        handleSendRequestFailed(request);
                    } else {
                        // STATE_SUCCESS is set only here, after the listener handled the stream and
                        // no cancel arrived.
                        request.state = ReqType.STATE_SUCCESS;
                        sendRequestProcessed(request);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a read on a stream that cancel closed,
                // disconnects the connection and fails the request.
                e.printStackTrace();
                releaseConnection();
                DebugMsg.i(TAG, "Request Failed... isCanceled(3):" + request.state +", url:" + request.getUrl());
                handleSendRequestFailed(request);
            } finally {
                // Closes the outer stream and then the raw stream it wraps, and clears the shared
                // fields so a later cancel does not touch this finished download.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                setStream(null);
                
                if (gzIn != null) {
                	try {
                		gzIn.close();
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
                
                setConnection(null);
            }
        }
    }

    /**
     * Callable from any thread. Shortens the connect timeout of a pending connection, closes the
     * stream being read, sets the flag that run checks, and passes state to the current request.
     * With no request in flight only the flag is set, and run resets it when it publishes the next
     * request.
     */
    public synchronized void cancel(int state) {
        if (connection != null) {
            ((HttpURLConnection) connection).setConnectTimeout(1);
        }
        
        if (inputStream != null) {
        	try {
        		inputStream.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        canceled = true;

        if (request != null) {
            request.cancel(state);
        }
    }

    /**
     * Runs only from the catch in run, while the connection field still holds this request's
     * connection; closes the error body if there is one, then disconnects.
     */
    private void releaseConnection() {
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            InputStream err = http.getErrorStream();
            if (err != null) {
                try {
                    err.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            http.disconnect();
        }
    }

    private void sendRequestStarted(Request request) {
        request.getRequestListener().requestStarted(request);
    }

    private void sendRequestProcessed(Request request) {
        request.getRequestListener().requestProcessed(request);
    }

    private void sendRequestFailed(Request request) {
        request.getRequestListener().requestFailed(request);
    }

    /**
     * Every failure path ends here: a request already at STATE_PAUSED keeps it, and any other
     * state becomes STATE_CANCELED before requestFailed is sent.
     */
    private void handleSendRequestFailed(Request request) {
        // A canceled request keeps its state; anything else becomes an error
        if (request.state == ReqType.STATE_PAUSED) {
            request.state = ReqType.STATE_PAUSED;
        } else {
            request.state = ReqType.STATE_CANCELED;
        }
        DebugMsg.i(TAG, "handleSendRequestFailed:" + request.state);
        sendRequestFailed(request);
    }
}
