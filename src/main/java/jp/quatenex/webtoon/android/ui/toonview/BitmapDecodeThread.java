/*
 * Worker thread that takes requests from its controller one at a time and turns each into a
 * Bitmap. It uses the request's bytes when present, otherwise its file path, loaded from the
 * temporary store or the cache. Each result goes to the request's listener with its sequence and
 * position, and the result is null on a missing source or on cancel. The static decodingPosition
 * tells the controller which position is in progress, and it goes back to -1 after each request.
 * The loop ends on an empty queue, a request with no listener, or a seen cancel flag.
 */
package jp.quatenex.webtoon.android.ui.toonview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Bitmapのデコードを別スレッドでおこなうためのブリッジ的クラス
 */
public class BitmapDecodeThread extends Thread {
	private static final String TAG = "BitmapDecodeThread";
	
	/**
	 * -1 means no decode is in progress; being static, it holds whatever the last worker wrote.
	 */
	private static int decodingPosition = -1;
	
	private BitmapDecodeController controller;
	
	/**
	 * Set from another thread by cancel and checked before and after the decode, so a decode
	 * already started still runs to completion.
	 */
	private boolean canceled = false;
	
	/**
	 * One options object reused for every file-based load on this worker.
	 */
	BitmapFactory.Options mBitmapFactoryOption = new BitmapFactory.Options();

	/**
	 * デコード完了リスナー。
	 */
	public static interface BitmapDecodeListener {

		/**
		 * デコード完了を通知します。
		 * 
		 * @param error エラーがあった場合0以外のコード。<br>
		 *              0は成功、-1はbitmap取得時の失敗。
		 * @param bmp デコードに成功した場合のBitmap
		 */
		void onDecoded(int error, int sequence, int position, Bitmap bmp);
	}

	/**
	 * コントローラーを指定して、オブジェクトを生成します。
	 * 
	 * @param controller コントローラー
	 */
	public BitmapDecodeThread(BitmapDecodeController controller) {
		this.controller = controller;
	}

	/**
	 * 現在動いているスレッドのデコード処理にキャンセルリクエストを出します。<br>
	 * デコード自体の処理をすぐキャンセルするのではなく、デコードを終了してDecodeListener.onDecodeを呼び出す前に
	 * キャンセルを検出してキャンセル処理をおこないます。
	 */
	public void cancel() {
		canceled = true;
	}
	
	public static int getDecodingPosition() {
		return decodingPosition;
	}
	
	/**
	 * スレッドのworkerとなるデコードを実行します。<br>
	 * 別のスレッドでコントローラーにリクエストをdequeueしにいきます。dequeueできなければ（空など）スレッドを終了します。
	 */
	@Override
	public void run() {
		DebugMsg.v(TAG, "++run(). " + toString());
		RequestBitmapDecode req;
		// dequeue returns null on an empty queue, after clearing the controller's worker
		// reference.
		while ((req = controller.dequeue()) != null) {
			int errorcode = 0;
			
			decodingPosition = req.getPosition();
			
			Bitmap bm = null;
			DebugMsg.d(TAG, "req = " + req.toString() + ", " + toString());

			BitmapDecodeListener listener = req.getListener();
			// A request without a listener ends this worker; any requests still queued wait for a
			// thread started by a later enqueue.
			if (listener == null) {
				decodingPosition = -1;
				break;
			}
			
			if (canceled) {
				// リクエストが出たときの位置の情報を渡して、onDecodeを呼び出す。
				// 画像のデコードはキャンセルできないので、結果はnull。
				listener.onDecoded(errorcode, req.getSequence(), req.getPosition(), null);
				break;
			}

			DebugMsg.printMemoryInfo();

			byte[] bytes = req.getBytes();
			String filepath = req.getFilePath();
			if (bytes != null) {
				bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} else if (filepath != null) {
				// 一時保存コンテンツは一時保存用のフォルダから読込
				if (req.isTempSaveContent()) {
					bm = ToonImageBackground.getInstance().loadTemporaryImage(filepath, mBitmapFactoryOption);
				} else {
					// 通常のフォルダから読込
					bm = ToonImage.getInstance().loadCachedImage(filepath, mBitmapFactoryOption);
				}
			} else {
				// bmにはnullが返却される。
				DebugMsg.w(TAG, "bytes is null. filepath is null.");
				// -1 tells the listener that neither bytes nor a path was given; bm stays null.
				errorcode = -1;
				decodingPosition = -1;
			}
			
			if (canceled) {
				// リクエストが出たときの位置の情報を渡して、onDecodeを呼び出す。
				// 画像のデコードはキャンセルできないので、結果はnull。
				listener.onDecoded(-1, req.getSequence(), req.getPosition(), null);
				break;
			}

			// On the normal path errorcode is 0 and bm is whatever the decode or load returned.
			listener.onDecoded(errorcode, req.getSequence(), req.getPosition(), bm);
			 
			// Reset before the next dequeue so the controller accepts a new request for this
			// position.
			decodingPosition = -1;
		}
		
		DebugMsg.v(TAG, "--run(). " + toString());
	}
}
