package com.torneno.common.query;

/**
 * Comparison of a field with a value in a query filter or a decision table condition. Each
 * operator is known by its symbol; the null checks take no value.
 */
public enum FilterOperator {
  EQUALS("="),
  NOT_EQUALS("<>"),
  GREATER_THAN(">"),
  GREATER_THAN_OR_EQUAL(">="),
  LESS_THAN("<"),
  LESS_THAN_OR_EQUAL("<="),
  STARTS_WITH("starts with"),
  ENDS_WITH("ends with"),
  INCLUDES("includes"),
  NOT_INCLUDES("not includes"),
  IN("in"),
  NOT_IN("not in"),
  IS_NULL("is null", false),
  NOT_NULL("not null", false);

  private final String symbol;
  private final boolean requiresArg;

  FilterOperator(String symbol) {
    this(symbol, true);
  }

  FilterOperator(String symbol, boolean requiresArg) {
    this.symbol = symbol;
    this.requiresArg = requiresArg;
  }

  public String getSymbol() {
    return symbol;
  }

  public boolean requiresArg() {
    return requiresArg;
  }

  /**
   * The operator with the given symbol, or null for null or an unknown symbol.
   */
  public static FilterOperator get(String symbol) {
    for (FilterOperator op : values()) {
      if (op.symbol.equals(symbol)) {
        return op;
      }
    }
    return null;
  }
}
