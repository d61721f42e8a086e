/*
 * An immutable holder for a field path, an operator and an already resolved value.
 * ExternalDataUtils.asCriteria turns each one into a criteria filter on the dotted path. The field
 * array is stored and returned as it was given.
 */
package com.torneno.type.external;

import com.torneno.common.query.FilterOperator;
import com.torneno.suiteapi.type.TypedValue;

/**
 * A query filter with its argument value resolved for one invocation.
 */
public class AppliedFilter {

  private final FieldRef[] field;
  private final FilterOperator op;
  private final TypedValue value;

  public AppliedFilter(FieldRef[] field, FilterOperator op, TypedValue value) {
    this.field = field;
    this.op = op;
    this.value = value;
  }

  public FieldRef[] getField() {
    return field;
  }

  public FilterOperator getOp() {
    return op;
  }

  public TypedValue getValue() {
    return value;
  }
}
