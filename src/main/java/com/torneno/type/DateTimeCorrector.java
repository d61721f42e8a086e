/*
 * Use it by building an instance with a typed value and its type's properties, calling
 * correctDateTime once, and then reading getCorrectedType. The instance type id is carried over
 * unchanged and only the value is rebuilt. correct walks the value guided by the type properties
 * to choose a target class, and convert changes each single value's class through epoch
 * milliseconds.
 */
package com.torneno.type;

import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.util.DatatypeUtils;

import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Brings the date and time values inside a typed value to the classes that the local definition
 * of its type expects: java.sql.Date for a date, Time for a time and Timestamp for a date and
 * time. Lists are corrected item by item and records field by field (nested records through the
 * type service); other values are kept.
 */
public class DateTimeCorrector {
  /**
   * Maps the three scalar date and time type ids to their target classes; a type missing here is
   * never converted directly.
   */
  private static final Map<Long, Class<?>> DATE_TIME_CLASSES = new HashMap<Long, Class<?>>();
  static {
    DATE_TIME_CLASSES.put(AppianTypeLong.DATE, Date.class);
    DATE_TIME_CLASSES.put(AppianTypeLong.TIME, Time.class);
    DATE_TIME_CLASSES.put(AppianTypeLong.TIMESTAMP, Timestamp.class);
  }

  private final TypedValue typedValue;
  private final DatatypeProperties typeProperties;
  private TypedValue corrected;

  public DateTimeCorrector(TypedValue typedValue, DatatypeProperties typeProperties) {
    this.typedValue = typedValue;
    this.typeProperties = typeProperties;
  }

  public void correctDateTime() {
    corrected = new TypedValue(typedValue.getInstanceType(), correct(typedValue.getValue(), typeProperties));
  }

  /**
   * The corrected typed value, or the given one while correctDateTime has not run.
   */
  public TypedValue getCorrectedType() {
    return corrected == null ? typedValue : corrected;
  }

  private static Object correct(Object value, DatatypeProperties type) {
    // With no known definition the value is returned as is, so a missing nested type stops the
    // descent instead of failing.
    if (value == null || type == null) {
      return value;
    }
    Class<?> target = DATE_TIME_CLASSES.get(type.getId());
    if (target != null) {
      return convert(value, target);
    }
    // A non-array value of a type that is not a date or time has no parts to correct.
    if (!(value instanceof Object[])) {
      return value;
    }
    Object[] items = (Object[]) value;
    if (type.isListType()) {
      Class<?> itemClass = DATE_TIME_CLASSES.get(type.getTypeof());
      if (itemClass != null) {
        Object[] out = new Object[items.length];
        boolean allConverted = true;
        for (int i = 0; i < items.length; i++) {
          out[i] = convert(items[i], itemClass);
          // Tracks whether every item ended up of the item class, because convert returns values
          // it cannot handle, such as text, as they are.
          allConverted &= out[i] == null || itemClass.isInstance(out[i]);
        }
        // If any item kept another class, a plain Object[] is returned, since copying it into a
        // typed array would throw ArrayStoreException.
        if (!allConverted) {
          return out;
        }
        // For example, a list of dates holding two java.util.Date items becomes a java.sql.Date[]
        // of length 2.
        Object[] typed = (Object[]) Array.newInstance(itemClass, items.length);
        System.arraycopy(out, 0, typed, 0, out.length);
        return typed;
      }
      // Only an array whose first item is itself an array is treated as a list of records; the
      // first item decides for all of them.
      if (items.length == 0 || !(items[0] instanceof Object[])) {
        return value;
      }
      DatatypeProperties itemType = DatatypeUtils.getDatatype(type.getTypeof());
      // Cloning keeps the runtime array class of the input and leaves the input untouched.
      Object[] out = items.clone();
      for (int i = 0; i < items.length; i++) {
        out[i] = correct(items[i], itemType);
      }
      return out;
    }
    NamedTypedValue[] fields = type.getInstanceProperties();
    if (fields == null) {
      return value;
    }
    Object[] out = items.clone();
    // Fields pair with items by position, and items beyond the field count are left alone. For
    // example, fields (name, date) with items ("a", a java.util.Date) give ("a", a java.sql.Date).
    for (int i = 0; i < fields.length && i < items.length; i++) {
      Long fieldType = fields[i].getInstanceType();
      Class<?> fieldClass = DATE_TIME_CLASSES.get(fieldType);
      if (fieldClass != null) {
        out[i] = convert(items[i], fieldClass);
      } else if (items[i] instanceof Object[]) {
        out[i] = correct(items[i], DatatypeUtils.getDatatype(fieldType));
      }
    }
    return out;
  }

  private static Object convert(Object value, Class<?> target) {
    // Only a value of exactly the target class is kept; a Timestamp sent to a date target is still
    // rebuilt as java.sql.Date.
    if (value == null || value.getClass() == target) {
      return value;
    }
    long millis;
    if (value instanceof java.util.Date) {
      millis = ((java.util.Date) value).getTime();
    } else if (value instanceof Calendar) {
      millis = ((Calendar) value).getTimeInMillis();
    } else {
      return value;
    }
    if (target == Date.class) {
      return new Date(millis);
    }
    if (target == Time.class) {
      return new Time(millis);
    }
    // Any other target can only be Timestamp, the last class in DATE_TIME_CLASSES.
    return new Timestamp(millis);
  }
}
