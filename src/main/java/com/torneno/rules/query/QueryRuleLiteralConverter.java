package com.torneno.rules.query;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

/**
 * Turns query rule values into typed values: a filter's literal text into a value of its field's
 * type, and a raw run-time value with its type id.
 */
public class QueryRuleLiteralConverter {

  /**
   * The filter's literal value as a typed value of the filter's leaf field type. Dates are
   * yyyy-mm-dd, times hh:mm:ss and timestamps yyyy-mm-dd hh:mm:ss[.f]; other types keep the text.
   */
  public TypedValue toTypedValue(Query.Filter filter) throws AppianException {
    Long type = Query.getLeafFieldType(filter.getField());
    String text = filter.getValue();
    if (text == null) {
      return new TypedValue(type, null);
    }
    try {
      return new TypedValue(type, parse(type, text));
    } catch (IllegalArgumentException e) {
      // NumberFormatException is an IllegalArgumentException too
      throw new AppianException(e);
    }
  }

  private static Object parse(Long type, String literal) {
    String text = literal.trim();
    if (AppianTypeLong.INTEGER.equals(type)) {
      return Long.valueOf(text);
    } else if (AppianTypeLong.DOUBLE.equals(type)) {
      return Double.valueOf(text);
    } else if (AppianTypeLong.BOOLEAN.equals(type)) {
      if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
        throw new IllegalArgumentException("not a boolean: " + text);
      }
      return Boolean.valueOf(text);
    } else if (AppianTypeLong.DATE.equals(type)) {
      return Date.valueOf(text);
    } else if (AppianTypeLong.TIME.equals(type)) {
      return Time.valueOf(text);
    } else if (AppianTypeLong.TIMESTAMP.equals(type)) {
      return Timestamp.valueOf(text);
    }
    return literal;
  }

  /**
   * A raw value with its type id.
   */
  public TypedValue toTypedValue(Long type, Object value) {
    return new TypedValue(type, value);
  }
}
