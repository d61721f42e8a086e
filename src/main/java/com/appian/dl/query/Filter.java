package com.appian.dl.query;

import static com.google.common.base.Preconditions.checkNotNull;

import com.torneno.common.query.FilterOperator;

/**
 * A condition on the property at a dotted path. The value is null for an operator that takes no
 * argument.
 */
public class Filter<T> {
  private final String path;
  private final FilterOperator operator;
  private final T value;

  public Filter(String path, FilterOperator operator, T value) {
    this.path = checkNotNull(path);
    this.operator = checkNotNull(operator);
    this.value = value;
  }

  public String getPath() {
    return path;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  public T getValue() {
    return value;
  }

  @Override
  public String toString() {
    return path + " " + operator + (value == null ? "" : " " + value);
  }
}
