package com.torneno.common.query;

import static com.google.common.base.Preconditions.checkNotNull;

import com.torneno.suiteapi.type.TypedValue;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The filters of a query, all of which a row must match.
 */
public class Criteria {

  private final List<Filter> filters;

  public Criteria(List<Filter> filters) {
    this.filters = ImmutableList.copyOf(filters);
  }

  public List<Filter> getFilters() {
    return filters;
  }

  @Override
  public String toString() {
    return "Criteria" + filters;
  }

  /**
   * One condition: the field (a dotted path for a nested field), the operator and its argument,
   * which is null for an operator that takes none.
   */
  public static class Filter {
    private final String field;
    private final FilterOperator operator;
    private final TypedValue value;

    public Filter(String field, FilterOperator operator, TypedValue value) {
      this.field = checkNotNull(field);
      this.operator = checkNotNull(operator);
      this.value = value;
    }

    public String getField() {
      return field;
    }

    public FilterOperator getOperator() {
      return operator;
    }

    public TypedValue getValue() {
      return value;
    }

    @Override
    public String toString() {
      return field + " " + operator + (value == null ? "" : " " + value);
    }
  }
}
