/*
 * Queues bitmap decode requests by position and runs them on one worker thread that pulls from the
 * queue. requestDecode drops a request whose position is already queued or is being decoded right
 * now. Otherwise it adds the request under the list's lock and starts a worker if none is alive.
 * The worker calls dequeue until it gets null, and on an empty queue dequeue clears the thread
 * field when the worker itself calls it, so the next enqueue starts a fresh thread. cancel empties
 * the queue and flags the running worker, which then reports null for the request it is working
 * on.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import java.util.ArrayList;

import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * 画像のデコードのリクエストをキューイングします。<br>
 * また、キューイング時に開始された場合、スレッドの開始をおこないます。
 */
public class BitmapDecodeController {
	private static final String TAG = "BitmapDecodeController";  
	
	private ArrayList<RequestBitmapDecode> requests = new ArrayList<RequestBitmapDecode>();
	
	private BitmapDecodeThread thread;

	private void enqueue(RequestBitmapDecode request) {
		// Skips a request for the position being decoded at this moment; the decoding position is
		// static and is -1 when no decode is running.
		if (thread != null && BitmapDecodeThread.getDecodingPosition() == request.getPosition()) {
			return;
		}
		
		synchronized (requests) {
			// Duplicate positions are dropped, so a second request for a queued position keeps the
			// first request's sequence and listener.
			for (RequestBitmapDecode req : requests) {
				if (request.getPosition() == req.getPosition()) {
					return;
				}
			}
			
			requests.add(request);
			DebugMsg.d(TAG, "Enqueuing seq=" + request.getSequence() +", pos=" + request.getPosition());
		}
		// Runs outside the lock; startThread does nothing while a live worker exists.
		startThread();
	}
	
	/**
	 * @return BitmapDecodeThreadのためにリクエストをdequeueします。
	 */
	public RequestBitmapDecode dequeue() {
		synchronized (requests) {
			int length = requests.size();
			if (length == 0) {
				// The worker is about to exit, so the next enqueue must start a new one.
				if (thread == Thread.currentThread()) {
					thread = null;
				}
				return null;
			}
			// Takes from the head, so requests are served first in, first out.
			RequestBitmapDecode request = requests.remove(0);
			if (thread != null) {
				DebugMsg.d(TAG, "Dequeuing (ThreadID:" + thread.getId() + ") pos=" + request.getPosition());
			}
			return request;
		}
	}
	
	/**
	 * スレッドを開始します。<br>
	 * すでに動いていればスレッドの開始はしません。
	 */
	public void startThread() {
		// Read once: the exiting worker may clear the field at any time.
		BitmapDecodeThread current = thread;
		// A worker whose run has returned is no longer alive, so a stale reference also leads to a
		// new thread.
		if (current == null || !current.isAlive()) {
			thread = new BitmapDecodeThread(this);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
	}

	/**
	 * 画像のデコードリクエストをキューイングします。
	 * 
	 * @param req デコードリクエスト
	 */
	public void requestDecode(RequestBitmapDecode req) {
		enqueue(req);
	}
	
	/**
	 * 未処理のリクエストをキャンセルします。<br>
	 * 実行中のデコードのキャンセルはできません。
	 */
	public void cancelRequest(int position) {
		synchronized (requests) {
			for (RequestBitmapDecode req : requests) {
				if (req.getPosition() == position) {
					// The break stops iteration right after removing from the list being iterated,
					// and only the first match is removed.
					requests.remove(req);
					break;
				}
			}
		}
	}

	/**
	 * 未処理のリクエストをすべてキャンセルします。
	 */
	public void cancelAllWaitRequest() {
		synchronized (requests) {
			if (!requests.isEmpty()) {
				requests.clear();
			}
		}
	}

	/**
	 * 未処理のリクエストをすべてキャンセルして、現在動いているデコードの処理にキャンセルリクエストを出します。<br>
	 * デコードの処理自体はすぐキャンセルされません。実行中のデコードが終了すれば、リスナーを介してonDecode()に通知され、
	 * nullが返ってきます。
	 */
	public void cancel() {
		cancelAllWaitRequest();
		
		BitmapDecodeThread current = thread;
		if (current != null) {
			current.cancel();
			// Clearing the field lets the next enqueue start a new worker while the flagged one
			// finishes its current decode.
			thread = null;
		}
	}
}
