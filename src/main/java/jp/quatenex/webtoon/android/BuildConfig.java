package jp.quatenex.webtoon.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
