package com.torneno.core;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

/**
 * Entry points between the platform's typed values and the expression layer.
 */
public final class API {

  private API() {
  }

  /**
   * A null typed value gives null; otherwise the value keeps the typed value's type id.
   */
  public static Value typedValueToValue(TypedValue tv) {
    if (tv == null) {
      return null;
    }
    return new Value(tv.getInstanceType(), tv.getValue());
  }
}
