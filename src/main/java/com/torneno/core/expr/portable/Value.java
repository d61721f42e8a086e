package com.torneno.core.expr.portable;

/**
 * A value as the expression layer is handed it: a type id and the value of that type.
 */
public final class Value {
  public Value(Long type, Object value) {
  }
}
