/*
 * Carries one decode job from the controller to the worker: the sequence and position echoed back
 * to the listener, the image source, and the listener itself. Position is the key the controller
 * uses to drop duplicates and to cancel. Bytes take priority over the file path, and the temp-save
 * flag picks which store loads the file.
 */
package jp.quatenex.webtoon.android.ui.toonview;

/**
 * BitmapDecodeControllerからBitmapDecodeThreadに渡す情報。
 */
public class RequestBitmapDecode {
	private int sequence;
	private int position;
	private byte[] bytes;
	private String filepath;
	/**
	 * Picks the temporary-save store over the cache, and only when decoding from filepath.
	 */
	private boolean isTempSaveContent;
	private BitmapDecodeThread.BitmapDecodeListener listener;

	/**
	 * @param sequence シーケンス
	 * @param position 位置。この位置をキーにキャンセル等をおこなう。
	 * @param bytes 画像のバイトデータ。bytesがnullの場合、bytesの代わりにfilepathを使用してデコードを行う。
	 * @param filepath 画像のファイルパス。filepathはbytesがnullの場合のみ使用。
	 * @param listener リスナー
	 */
	public RequestBitmapDecode(int sequence, int position, byte[] bytes, String filepath, boolean isTempSaveContent,
	        BitmapDecodeThread.BitmapDecodeListener listener) {
		this.sequence = sequence;
		this.position = position;
		this.bytes = bytes;
		this.filepath = filepath;
		this.isTempSaveContent = isTempSaveContent;
		this.listener = listener;
	}
	
	public int getSequence() {
		return sequence;
	}

	public int getPosition() {
		return position;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public String getFilePath() {
		return filepath;
	}
	
	public boolean isTempSaveContent() {
		return isTempSaveContent;
	}
	
	public BitmapDecodeThread.BitmapDecodeListener getListener() {
		return listener;
	}
	
	@Override
	public String toString() {
		// bytes prints as the array's identity, not its contents.
		return "position=" + String.valueOf(position) + ", bytes=" + bytes + ", file=" + filepath;
	}
}
