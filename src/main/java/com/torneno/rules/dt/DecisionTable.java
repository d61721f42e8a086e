/*
 * Editable model of a decision table. It has typed, named inputs, conditions that each wrap one
 * input and offer valid operators, and partial rules. Each partial rule holds a result and, per
 * condition, an alternative made of an operator and a value. The table also carries a default
 * result type and value. Each list creates its own members through add and can be iterated, while
 * each member moves or removes itself.
 */
package com.torneno.rules.dt;

import com.torneno.common.query.FilterOperator;

import java.util.Iterator;
import java.util.List;

public interface DecisionTable {

  public interface ConditionAlternative {
    public FilterOperator getConfiguredOperator();

    /**
     * Declares TypeMismatchException, so callers must handle an operator being rejected.
     */
    public void setConfiguredOperator(FilterOperator operator) throws TypeMismatchException;

    public Object getValue();

    public void setValue(Object value);
  }

  /**
   * Alternatives are looked up, set and removed per condition definition, so one row holds at most
   * one alternative per condition.
   */
  public interface PartialRule { // not a fully-qualified rule...
    public String getDescription();

    public void setDescription(String description);

    /**
     * @return alternative (null if not configured)
     */
    public ConditionAlternative getAlternative(ConditionDefinition condition);

    /**
     * @param operator (null to clear it)
     */
    public void setAlternative(ConditionDefinition condition, FilterOperator operator) throws TypeMismatchException;

    public ConditionAlternative removeAlternative(ConditionDefinition condition);

    /**
     * @return null if not configured
     */
    public Object getResult();

    public void setResult(Object result);

    /**
     * Sets the operator and the value in one call instead of calling setAlternative and then
     * setValue.
     */
    public void setAlternative(ConditionDefinition condition, FilterOperator operator, Object value) throws TypeMismatchException;

    public void move(int position);

    public void remove();
  }

  public interface PartialRuleList extends Iterable<PartialRule> {
    /**
     * The new row starts from a result only; its alternatives are configured afterwards on the
     * returned row.
     */
    public PartialRule add(Object result);

    Iterator<PartialRule> iterator();
  }

  public interface ConditionDefinition {
    public String getDescription();

    public void setDescription(String description);

    public List<FilterOperator> getValidOperators();

    /**
     * Each condition tests exactly one input, fixed when the condition is added from that input.
     */
    public RuleInput getInput();
    
    public void move(int position);

    public void remove();
  }

  public interface ConditionDefinitionList extends Iterable<ConditionDefinition> {
    public ConditionDefinition add(RuleInput input);

    Iterator<ConditionDefinition> iterator();
  }

  public interface RuleInput {
    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    /**
     * There is no setter for the type, so it is fixed when the input is added with a name and a
     * type.
     */
    public Long getType();

    public void move(int position);

    public void remove();
  }

  public interface RuleInputList extends Iterable<RuleInput> {
    public RuleInput add(String name, Long type);

    Iterator<RuleInput> iterator();
  }

  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public Long getDefaultResultType();

  public void setDefaultResultType(Long defaultResultType);

  public Object getDefaultResultValue();

  public void setDefaultResultValue(Object defaultResultValue);

  public RuleInputList getInputs();

  public ConditionDefinitionList getConditions();

  public PartialRuleList getPartialRules();
}
