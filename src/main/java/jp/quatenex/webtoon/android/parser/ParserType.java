/*
 * Size limits for parsed webtoon data. Fields declared without static exist only per instance and
 * must be read through a ParserType object.
 */
package jp.quatenex.webtoon.android.parser;

public class ParserType {
    public final int MAX_TITLE_NAME = 256;
    public final int MAX_SYNOPSIS_LENGTH = 512;
    public static final int MAX_PARSING_DATA_SIZE = 512;
    
    public static final int MAX_ATT_GENRES = 11;
    public static final int MAX_WEEKDAYS = 8;
    public static final int MAX_WEBTOON_IMAGE_COUNT = 20;

    public final int MAX_WEBTOON_LIST_ITEM = 400;
    public final int MAX_WEBTOON_CONTENTS_ITEM = 1000;
}
