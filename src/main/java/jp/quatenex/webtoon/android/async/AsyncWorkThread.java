/*
 * Single background worker that runs AsyncDBRequest objects one at a time in the order they were
 * queued. request() creates the thread lazily, queues the request, and then starts the thread or
 * interrupts its idle sleep. The loop removes the head of the list and executes it, logs any
 * failure and moves on. After an empty pass it sleeps up to 10 seconds; if the next pass is also
 * empty, it clears the static instance and ends, so the next request() builds a fresh thread.
 */
package jp.quatenex.webtoon.android.async;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.util.DebugMsg;

public class AsyncWorkThread extends Thread {
    private static final String TAG = "AsyncWorkThread";
    /**
     * False once the loop finds an empty queue, meaning it is sleeping or about to exit; volatile
     * so request() on another thread reads the current value.
     */
    private volatile boolean isRunning = true;
    private ArrayList<AsyncDBRequest> requestList;
    private AsyncDBRequest request;
    private static AsyncWorkThread instance;

    private static AsyncWorkThread getInstance() {
        if (instance == null) {
            instance = new AsyncWorkThread();
        }
        return instance;
    }

    private AsyncWorkThread() {
    }

    /**
     * Holds the class lock, the same lock the exit check takes, so a request is either queued
     * before the worker's final empty check, in which case the worker keeps going, or after
     * instance is cleared, in which case a new thread is created. A finished thread is therefore
     * never started again.
     */
    public static synchronized void request(AsyncDBRequest req) {
        AsyncWorkThread thread = AsyncWorkThread.getInstance();
        thread.addRequest(req);
        if (!thread.isAlive()) {
            thread.start();
        } else if (!thread.isRunning) {
            // Wakes the 10-second sleep so the new request runs right away instead of waiting out
            // the sleep.
            thread.interrupt();
        }
    }

    private void addRequest(AsyncDBRequest req) {
        if (requestList == null) {
            requestList = new ArrayList<AsyncDBRequest>();
        }
        // The list's own lock guards adds and removes made by callers and by the worker.
        synchronized (requestList) {
            requestList.add(req);
        }
    }

    @Override
    public void run() {
        // Lowest priority, so database work yields to the UI and other threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        setPriority(Thread.MIN_PRIORITY);
        while (true) {
            try {
                request = null;
                int reqCount = 0;
                if (requestList != null) {
                    synchronized (requestList) {
                        reqCount = requestList.size();
                    }
                }
                if (reqCount == 0) {
                    // Idle once and wait; stop on the second empty pass
                    if (!isRunning) {
                        synchronized (AsyncWorkThread.class) {
                            if (requestList == null || requestList.isEmpty()) {
                                AsyncWorkThread.instance = null;
                                return;
                            }
                        }
                        // A request arrived between the unlocked size check and this one, so the
                        // loop goes round again to run it.
                        continue;
                    }
                    isRunning = false;
                    try {
                        sleep(10000);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Marked busy again, so the next empty pass sleeps before exiting.
                    isRunning = true;
                    synchronized (requestList) {
                        request = requestList.remove(0);
                    }
                    try {
                        // The request was already removed, so a request that throws is logged and
                        // dropped, not retried.
                        request.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugMsg.w(TAG, "Database execute exception.");
                    }
                }
            } catch (Exception e1) {
                DebugMsg.w(TAG, "Database Thread is Exception.");
            }
        }
    }
}
