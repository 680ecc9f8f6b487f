package jp.quatenex.webtoon.android.async;

/**
 * Unit of work queued on AsyncWorkThread, so execute() runs off the main thread.
 */
public interface AsyncDBRequest {
    /**
     * 요청 처리를 구현한다.
     */
    void execute();
}
