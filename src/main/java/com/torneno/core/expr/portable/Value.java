package com.torneno.core.expr.portable;

/**
 * A value as the expression layer holds it: a type id and the value of that type.
 */
public final class Value {
  private final Long type;
  private final Object value;

  public Value(Long type, Object value) {
    this.type = type;
    this.value = value;
  }
}
