package jp.quatenex.webtoon.android;

/**
 * 웹툰 빌드 컨피그레이션
 * 
 * nstat, notice 서버 설정 용도로 사용
 * 
 */
public class WebtoonBuild {
    public enum ServerType {REAL, ALPHA, BETA }

    /**
     * Both point at the real servers; ALPHA or BETA would select another environment.
     */
    public static final ServerType NOTICE_SERVER_TYPE = ServerType.REAL;
    public static final ServerType NSTATE_PHRASE_TYPE = ServerType.REAL;

  }
