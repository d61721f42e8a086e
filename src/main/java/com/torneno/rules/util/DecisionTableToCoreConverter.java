/*
 * Supplies the decision-table parts of the shared convert(): the DECISION_TABLE rule type plus
 * parameter names and types read from the table's inputs, with expression and value left at the
 * null defaults.
 */
package com.torneno.rules.util;

import com.torneno.core.expr.rule.RuleType;
import com.torneno.rules.dt.DecisionTable;
import com.torneno.rules.dt.DecisionTableImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Converts a DecisionTable to a representation that can be used in the domain
 * model.
 */
public class DecisionTableToCoreConverter extends RuleToCoreConverter<DecisionTableImpl> {

  public DecisionTableToCoreConverter(DecisionTableImpl contentRule) {
    super(contentRule);
  }

  @Override
  protected RuleType getRuleType() {
    return RuleType.DECISION_TABLE;
  }

  @Override
  protected String[] getParameterNames() {

    // Both getters walk the same inputs list in order, so index i of the names pairs with index i
    // of the types; a table with no inputs gives two empty arrays.
    List<DecisionTable.RuleInput> inputs = contentRule.getInputs().getElements();
    String[] paramNames = new String[inputs.size()];
    int i = 0;
    for (Iterator<DecisionTable.RuleInput> it = inputs.iterator(); it.hasNext();) {
      paramNames[i++] = it.next().getName();
    }
    return paramNames;
  }

  @Override
  protected Long[] getParameterTypes() {

    List<DecisionTable.RuleInput> inputs = contentRule.getInputs().getElements();
    Long[] paramTypes = new Long[inputs.size()];
    int i = 0;
    for (Iterator<DecisionTable.RuleInput> it = inputs.iterator(); it.hasNext();) {
      paramTypes[i++] = it.next().getType();
    }
    return paramTypes;
  }

}
