package com.torneno.process.common.util;

import com.torneno.services.ServiceContext;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads dates, times and timestamps typed by a user, in the user's locale. Each "Safe" method
 * returns null instead of throwing when the text does not parse.
 */
public final class MiscUtils {

  private MiscUtils() {
  }

  /** A date in the given pattern, or else the locale's short or medium style, or yyyy-MM-dd. */
  public static java.sql.Date getDateSafe(String value, String pattern, ServiceContext sc) {
    Locale locale = getLocale(sc);
    List<DateFormat> formats = formats(pattern, locale, DateFormat.getDateInstance(DateFormat.SHORT, locale),
        DateFormat.getDateInstance(DateFormat.MEDIUM, locale), "yyyy-MM-dd");
    java.util.Date d = parse(value, formats, TimeZone.getDefault());
    return d == null ? null : new java.sql.Date(d.getTime());
  }

  /** A time of day in the given pattern, or else the locale's short or medium style, or HH:mm(:ss). */
  public static Time getTimeSafe(String value, String pattern, ServiceContext sc) {
    Locale locale = getLocale(sc);
    List<DateFormat> formats = formats(pattern, locale, DateFormat.getTimeInstance(DateFormat.SHORT, locale),
        DateFormat.getTimeInstance(DateFormat.MEDIUM, locale), "HH:mm", "HH:mm:ss");
    java.util.Date d = parse(value, formats, TimeZone.getDefault());
    return d == null ? null : new Time(d.getTime());
  }

  /**
   * A date and time in the user's time zone: the given pattern, or else the locale's short or
   * medium styles, or yyyy-MM-dd HH:mm(:ss).
   */
  public static Timestamp getDateTimeSafe(String value, String pattern, ServiceContext sc) {
    Locale locale = getLocale(sc);
    List<DateFormat> formats = formats(pattern, locale,
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale),
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale), "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
    java.util.Date d = parse(value, formats, getTimeZone(sc));
    return d == null ? null : new Timestamp(d.getTime());
  }

  private static List<DateFormat> formats(String pattern, Locale locale, DateFormat shortStyle, DateFormat mediumStyle,
      String... isoPatterns) {
    List<DateFormat> formats = new ArrayList<DateFormat>();
    if (pattern != null) {
      formats.add(new SimpleDateFormat(pattern, locale));
      return formats;
    }
    formats.add(shortStyle);
    formats.add(mediumStyle);
    for (String iso : isoPatterns) {
      formats.add(new SimpleDateFormat(iso, Locale.ROOT));
    }
    return formats;
  }

  /** The first format that reads the whole (trimmed) text, or null. */
  private static java.util.Date parse(String value, List<DateFormat> formats, TimeZone zone) {
    if (value == null || value.trim().length() == 0) {
      return null;
    }
    String text = value.trim();
    for (DateFormat format : formats) {
      format.setLenient(false);
      format.setTimeZone(zone);
      ParsePosition pos = new ParsePosition(0);
      java.util.Date d = format.parse(text, pos);
      if (d != null && pos.getIndex() == text.length()) {
        return d;
      }
    }
    return null;
  }

  private static Locale getLocale(ServiceContext sc) {
    return sc != null && sc.getLocale() != null ? sc.getLocale() : Locale.getDefault();
  }

  private static TimeZone getTimeZone(ServiceContext sc) {
    return sc != null && sc.getTimeZone() != null ? sc.getTimeZone() : TimeZone.getDefault();
  }
}
