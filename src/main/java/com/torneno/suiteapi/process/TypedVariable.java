package com.torneno.suiteapi.process;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.type.AppianTypeLong;
import java.lang.reflect.Array;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Java classes behind the built-in types, and the text form of typed values.
 */
public final class TypedVariable {
  /** Object types (references to platform objects) have ids of 500 and over. */
  private static final long FIRST_OBJECT_TYPE = 500L;

  private TypedVariable() {
  }

  /**
   * The class that holds a value of the type (its array class when multiple), or null for a type
   * without one.
   */
  public static Class getUnderlyingClass(long type, boolean multiple) {
    Class clazz = null;
    if (type == AppianTypeLong.INTEGER.longValue()) {
      clazz = Long.class;
    } else if (type == AppianTypeLong.DOUBLE.longValue()) {
      clazz = Double.class;
    } else if (type == AppianTypeLong.STRING.longValue()) {
      clazz = String.class;
    } else if (type == AppianTypeLong.BOOLEAN.longValue()) {
      clazz = Boolean.class;
    } else if (type == AppianTypeLong.DATE.longValue()) {
      clazz = java.sql.Date.class;
    } else if (type == AppianTypeLong.TIME.longValue()) {
      clazz = Time.class;
    } else if (type == AppianTypeLong.TIMESTAMP.longValue()) {
      clazz = Timestamp.class;
    } else if (type >= FIRST_OBJECT_TYPE) {
      clazz = LocalObject.class;
    }
    if (clazz != null && multiple) {
      clazz = Array.newInstance(clazz, 0).getClass();
    }
    return clazz;
  }

  /**
   * The type id of a local object's object type. Local objects carry the id of their object type,
   * so the mapping is one to one.
   */
  public static int getTypeFromObjectTypeMappingType(int objectType) {
    return objectType;
  }

  /**
   * The values as the text a user types them in: dates and times as yyyy-MM-dd, HH:mm:ss and
   * yyyy-MM-dd HH:mm:ss (date-times in the user's time zone), which hold no list delimiter and
   * which MiscUtils reads back in any locale; object references as their ids; joined by the
   * delimiter when multiple (else the first value alone). Strings are quoted, and the delimiter inside them escaped with a
   * backslash, when asked.
   */
  public static String renderArrayAsString(Object[] values, boolean quoteStrings, boolean escapeDelimiter, int type,
      ServiceContext sc, String delimiter, Integer multiple) {
    if (values == null) {
      return "";
    }
    int count = multiple != null && multiple.intValue() == 1 ? values.length : Math.min(1, values.length);
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        text.append(delimiter);
      }
      text.append(render(values[i], quoteStrings, escapeDelimiter, sc, delimiter));
    }
    return text.toString();
  }

  private static String render(Object value, boolean quoteStrings, boolean escapeDelimiter, ServiceContext sc,
      String delimiter) {
    if (value == null) {
      return "";
    }
    if (value instanceof LocalObject) {
      return String.valueOf(((LocalObject) value).getId());
    }
    if (value instanceof Date) {
      DateFormat format;
      if (value instanceof Timestamp) {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(sc.getTimeZone());
      } else if (value instanceof Time) {
        format = new SimpleDateFormat("HH:mm:ss");
      } else {
        format = new SimpleDateFormat("yyyy-MM-dd");
      }
      return format.format((Date) value);
    }
    String s = String.valueOf(value);
    if (value instanceof String) {
      if (escapeDelimiter) {
        s = s.replace(delimiter, "\\" + delimiter);
      }
      if (quoteStrings) {
        s = "\"" + s + "\"";
      }
    }
    return s;
  }
}
