package com.torneno.process.common.util;

import com.torneno.rules.actions.TypedVariableMethodHandle;
import com.torneno.rules.actions.TypedVariableView;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.process.TypedVariable;
import com.torneno.type.AppianTypeLong;

import java.lang.reflect.Array;

/**
 * Reads values typed in the UI as values of their type: integers and decimals as Long and Double,
 * booleans, dates, times and timestamps in the user's locale (see {@link MiscUtils}), object
 * references (types 500 and over) as a LocalObject of the detail type, else of the type, and
 * anything else as the text. Empty text is no value (null), except for a string. The view decides
 * what text that does not parse gives: in {@link TypedVariableView#FULL}, shown back to the user,
 * null; in {@link TypedVariableView#TEMPLATE}, the value to be stored, an IllegalArgumentException.
 */
public class TypedVariableMethodHandleImpl implements TypedVariableMethodHandle {

  private static final long FIRST_OBJECT_TYPE = 500L;

  @Override
  public Object getTypedObjectFromUiInput(String uiInput, Long type, Long detailType, ServiceContext sc, TypedVariableView view) {
    return parse(uiInput, type.longValue(), detailType, sc, view);
  }

  /** The values in an array of the type's class, each with its own detail type when given. */
  @Override
  public Object[] getTypedObjectsFromUiInput(String[] uiInputs, Long type, int[] detailTypes, ServiceContext sc, TypedVariableView view) {
    Class clazz = TypedVariable.getUnderlyingClass(type.longValue(), false);
    Object[] values = (Object[]) Array.newInstance(clazz == null ? String.class : clazz, uiInputs.length);
    for (int i = 0; i < uiInputs.length; i++) {
      Long detailType = detailTypes != null && i < detailTypes.length ? Long.valueOf(detailTypes[i]) : null;
      values[i] = parse(uiInputs[i], type.longValue(), detailType, sc, view);
    }
    return values;
  }

  private static Object parse(String uiInput, long type, Long detailType, ServiceContext sc, TypedVariableView view) {
    if (type == AppianTypeLong.STRING.longValue() || TypedVariable.getUnderlyingClass(type, false) == null) {
      return uiInput;
    }
    String text = uiInput == null ? "" : uiInput.trim();
    if (text.length() == 0) {
      return null;
    }
    Object value = null;
    try {
      if (type == AppianTypeLong.INTEGER.longValue()) {
        value = Long.valueOf(text);
      } else if (type == AppianTypeLong.DOUBLE.longValue()) {
        value = Double.valueOf(text);
      } else if (type == AppianTypeLong.BOOLEAN.longValue()) {
        value = "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
      } else if (type == AppianTypeLong.DATE.longValue()) {
        value = MiscUtils.getDateSafe(text, null, sc);
      } else if (type == AppianTypeLong.TIME.longValue()) {
        value = MiscUtils.getTimeSafe(text, null, sc);
      } else if (type == AppianTypeLong.TIMESTAMP.longValue()) {
        value = MiscUtils.getDateTimeSafe(text, null, sc);
      } else if (type >= FIRST_OBJECT_TYPE) {
        long objectType = detailType != null ? detailType.longValue() : type;
        value = new LocalObject(Integer.valueOf((int) objectType), Long.valueOf(text));
      }
    } catch (NumberFormatException e) {
      value = null;
    }
    if (value == null && view == TypedVariableView.TEMPLATE) {
      throw new IllegalArgumentException("\"" + uiInput + "\" is not a value of type " + type);
    }
    return value;
  }
}
