/*
 * Keeps a FIFO queue of requests and one DownloadThread reference whose worker drains that queue.
 * enqueue adds a request unless one with the same URL is already waiting, and starts a worker when
 * none is alive; the worker calls dequeue until it gets null. The requests list is the lock for
 * both the queue and the handover of the thread field. The cancel methods empty the waiting queue,
 * cancel the running download, or do both.
 */
package jp.quatenex.webtoon.android.net;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.webtoon.android.util.DebugMsg;

public class NetworkController {
    private static final String TAG = "NetworkController";
    private ArrayList<Request> requests = new ArrayList<Request>();
    private DownloadThread thread;

    public NetworkController() {
    }

    /**
     * Requests with a null URL are ignored. Duplicates are found by URL equality among waiting
     * requests only, not the one being downloaded, and a duplicate is dropped without any
     * callback.
     */
    public void enqueue(Request request, int requestPriority) {
        if (request.getUrl() == null) {
        	return;
        }
        DebugMsg.d(TAG, "enqueue:"+request.getUrl());

        Request existsRequest;

        synchronized (this.requests) {
            Iterator<Request> it = this.requests.iterator();

            while (it.hasNext()) {
                existsRequest = it.next();

                // A waiting entry without a URL ends the scan, and the new request is not queued.
                if (existsRequest.getUrl() == null) {
                	return;
                }

                if (request.getUrl().equals(existsRequest.getUrl())) {
                    return;
                }
            }

            // High priority requests go to the head of the queue
            if (requestPriority == ReqType.PRIORITY_HIGH) {
                // Example: with a queue of [A, B], a high-priority C gives [C, A, B]; a normal one
                // gives [A, B, C].
                this.requests.add(0, request);
            } else {
                this.requests.add(request);
               }

            // Called under the queue lock, so it cannot interleave with dequeue clearing the field
            // for a worker that is about to exit.
            this.startThread();
        }
    }

    /**
     * Takes from the head; workingThread lets only the current worker clear the thread field, not
     * one that was already replaced.
     */
    public Request dequeue(Thread workingThread) {

    	synchronized (this.requests) {
          int numRequests = this.requests.size();

          if (0 == numRequests) {
              // The worker exits on null; dropping it here, under the lock, makes the next enqueue
              // start a new one instead of finding it still alive and leaving the request waiting.
              if (thread == workingThread) {
                  thread = null;
              }
              return null;
          }

          Request request = this.requests.remove(0);

          if (thread != null) {
        	  DebugMsg.d(TAG, "Dequeuing (ThreadID:"
        			  + thread.getId() + ") " + request.getUrl());
          }
    	  return request;
    	}
    }

    public void clear() {
        synchronized (this.requests) {
            if (!this.requests.isEmpty()) {
                this.requests.clear();
            }

            // Unlike cancelWaitingRequests, waiting requests are dropped without request.cancel(),
            // so their listeners get no callback. Only the running download is canceled, with
            // ReqType.STATE_CANCELED.
            this.cancelThread();
        }
    }

    /**
     * Starts a worker only when there is none or the last one has finished; otherwise the live
     * worker picks the request up on its next dequeue.
     */
    public void startThread() {
        if ((this.thread == null) || (!this.thread.isAlive())) {
            this.thread = new DownloadThread(this);
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.start();
        }
    }

    /**
     * Cancels the running download with STATE_CANCELED and forgets the worker; that worker keeps
     * looping and still dequeues later requests.
     */
    public void cancelThread() {
        if (this.thread != null) {
            this.thread.cancel(ReqType.STATE_CANCELED);
            this.thread = null;
        }
    }

    /**
     * Removes only waiting thumbnail requests, calls cancel(STATE_CANCELED) on each, and returns
     * how many were removed; other requests keep their order.
     */
    public int cancelThumbnailWaitingRequests() {
    	int canceledCnt = 0;

    	if (requests == null) {
    		return 0;
    	}

        synchronized (this.requests) {
        	ArrayList<Request> delObjs = null;
        	for (Iterator<Request> itor = requests.iterator(); itor.hasNext() ; ) {
        		Request request = itor.next();

        		if (request instanceof ThumbnailRequest || request instanceof ContentThumbnailRequest) {
        			DebugMsg.e(TAG, "Cancel: " + request.getUrl());
        			if (delObjs == null) {
        				delObjs = new ArrayList<Request>();
        			}
        			delObjs.add(request);

        			request.cancel(ReqType.STATE_CANCELED);
                	DebugMsg.i(TAG, "cancelThumbnailWaitingRequests:ReqType.STATE_CANCELED");
        			canceledCnt++;
        		}
        	}

        	if (delObjs != null) {
        		requests.removeAll(delObjs);
        	}
        }

        return canceledCnt;
    }


    /**
     * Works like the thumbnail variant but takes every waiting request; the running download is
     * not touched.
     */
    public int cancelWaitingRequests() {
    	int canceledCnt = 0;

    	if (requests == null) {
    		return 0;
    	}

        synchronized (this.requests) {
        	ArrayList<Request> delObjs = null;
        	for (Iterator<Request> itor = requests.iterator(); itor.hasNext() ; ) {
        		Request request = itor.next();

    			DebugMsg.i(TAG, "Cancel: " + request.getUrl());

    			if (delObjs == null) {
    				delObjs = new ArrayList<Request>();
    			}
    			delObjs.add(request);

    			request.cancel(ReqType.STATE_CANCELED);
            	DebugMsg.i(TAG, "cancelWaitingRequests:ReqType.STATE_CANCELED");
    			canceledCnt++;
        	}

        	if (delObjs != null) {
        		requests.removeAll(delObjs);
        	}
        }

        return canceledCnt;
    }

    /**
     * Counts 1 whenever a worker exists, even one between requests with nothing downloading, and
     * passes reqState to its current request.
     */
    public int cancelDownloadingRequests(int reqState) {
        int canceledCnt = 0;

        DownloadThread current = thread;
        if (current != null) {
	        synchronized (current) {
	            DebugMsg.i(TAG, "Cancel: " + current);
	            current.cancel(reqState);
	            canceledCnt++;
	        }
        }

        return canceledCnt;
    }


    /**
     * Returns waiting requests removed plus 1 if a worker exists; for example, three queued
     * requests and a worker give 4. Holding the queue lock keeps any enqueue from slipping in
     * between the two steps.
     */
    public int cancel(int reqState) {
        synchronized (this.requests) {
            int canceledCnt = this.cancelWaitingRequests();

            canceledCnt += this.cancelDownloadingRequests(reqState);

            return canceledCnt;
        }
    }

}
