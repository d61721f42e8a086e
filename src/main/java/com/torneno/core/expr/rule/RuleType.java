package com.torneno.core.expr.rule;

/**
 * Kinds of rule the expression layer knows. The values are the content subtypes of the rules.
 */
public enum RuleType {
  CONSTANT(0),
  FREEFORM(1),
  DECISION_TABLE(2),
  QUERY_RULE(3);

  private final int value;

  RuleType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
