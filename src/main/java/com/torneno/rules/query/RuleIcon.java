package com.torneno.rules.query;

/**
 * Icon names of the rule types; toString gives the name.
 */
public enum RuleIcon {
  QueryRule, DecisionTable
}
