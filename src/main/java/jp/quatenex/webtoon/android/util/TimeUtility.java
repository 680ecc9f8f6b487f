/*
 * Turns date strings into Date or android Time values by trying a fixed list of patterns in turn.
 * It also formats Time values into several display strings, and each formatter returns an empty
 * string for a null Time.
 */
package jp.quatenex.webtoon.android.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 시각 관련 유틸리티
 */
public class TimeUtility {

  /**
   * Order matters because the first pattern that parses wins: a '-'-separated value matches the
   * first entry, while a '/'-separated one throws there and is taken by the second.
   */
  static SimpleDateFormat[] formats = { new SimpleDateFormat("y-M-d H:m:s"),
      new SimpleDateFormat("y/M/d H:m:s"),
      new SimpleDateFormat("dd MMM yyyy H:m:s Z", Locale.US),
      new SimpleDateFormat("EEE, dd MMM yyyy H:m:s Z", Locale.US) };

  public static Time parse(String timeStr) {
    for (SimpleDateFormat fmt : formats) {
      try {
        Date date = fmt.parse(timeStr);
        return makeTime(date);
      } catch (ParseException ignore) {
      }
    }

    // Null means that no pattern matched, so callers must check for it.
    return null;
  }
  
  public static Date getDateByString(String timeStr) {
    for (SimpleDateFormat fmt : formats) {
      try {
        return fmt.parse(timeStr);
      } catch (ParseException ignore) {
      }
    }
    return null;
  }

  private static Time makeTime(Date date) {
    Time time = new Time();
    time.set(date.getTime());
    return time;
  }

  public static String getYmdHms(Time time) {
    if (time == null)
      return "";
    return time.format("%Y/%m/%d %H:%M:%S");
  }

  public static String getYmdHm(Time time) {
    if (time == null)
      return "";
    return time.format("%Y.%m.%d %H:%M");
  }

  public static String getYmd(Time time) {
    if (time == null)
      return "";
    return time.format("%Y/%m/%d");
  }

  public static String getYmd2(Time time) {
    if (time == null)
      return "";
    return time.format("%y.%m.%d");
  }

  public static String getMd(Time time) {
    if (time == null)
      return "";
    return time.format("%m月 %d日");
  }
  
  public static String getNowDate() {
    Calendar cal = Calendar.getInstance();
    // The single S prints milliseconds without padding, so the result is 15 to 17 digits long
    // depending on the millisecond value.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssS");
    return format.format(cal.getTime());
  }

}
