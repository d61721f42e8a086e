/*
 * Tests an in-memory decision table, in which inputs back conditions and ordered rows hold one
 * alternative per condition plus a result, next to a default result. They check name validation,
 * that a rejected alternative leaves the old one in place, that removing an input cascades to its
 * conditions and their alternatives, and that moving a row clamps its index.
 */
package com.torneno.rules.dt;

import static com.torneno.common.query.FilterOperator.EQUALS;
import static com.torneno.common.query.FilterOperator.LESS_THAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.rules.dt.DecisionTable.ConditionDefinition;
import com.torneno.rules.dt.DecisionTable.PartialRule;
import com.torneno.rules.dt.DecisionTable.RuleInput;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;

public class DecisionTableImplTest {

  /**
   * JUnit builds a new instance for each test method, so every test starts from its own empty
   * table named "discounts".
   */
  private final DecisionTableImpl dt = new DecisionTableImpl();

  public DecisionTableImplTest() {
    dt.setName("discounts");
  }

  @Test
  public void rowsMapAlternativesToResultsWithADefault() throws Exception {
    assertNull(dt.getDefaultResultType());
    assertNull(dt.getDefaultResultValue());
    // The condition is built from the input that add returns, which ties the condition to that
    // live input of this table.
    ConditionDefinition age = dt.getConditions().add(dt.getInputs().add("age", AppianTypeLong.INTEGER));
    PartialRule young = dt.getPartialRules().add(0.5);
    young.setAlternative(age, LESS_THAN, 18L);
    // This row gets no alternative, so getAlternative on it returns null, as asserted below.
    PartialRule rest = dt.getPartialRules().add(0.1);
    // the type set first is kept when the value comes later
    dt.setDefaultResultType(AppianTypeLong.DOUBLE);
    dt.setDefaultResultValue(0.0);

    // Rows iterate in the order they were added.
    assertEquals(Arrays.asList(young, rest), Lists.newArrayList(dt.getPartialRules()));
    assertEquals(LESS_THAN, young.getAlternative(age).getConfiguredOperator());
    assertEquals(18L, young.getAlternative(age).getValue());
    assertEquals(0.5, young.getResult());
    assertNull(rest.getAlternative(age));
    assertEquals(AppianTypeLong.DOUBLE, dt.getDefaultResultType());
    assertEquals(0.0, dt.getDefaultResultValue());
  }

  @Test
  public void invalidAndDuplicateNamesAreRejected() {
    assertEquals(ErrorCode.DECISION_TABLE_INVALID_DECISION_TABLE_NAME,
        assertThrows(AppianRuntimeException.class, () -> dt.setName("12")).getErrorCode());
    assertEquals("discounts", dt.getName());

    RuleInput age = dt.getInputs().add("age", AppianTypeLong.INTEGER);
    assertEquals(ErrorCode.DECISION_TABLE_INVALID_INPUT_NAME,
        assertThrows(AppianRuntimeException.class, () -> dt.getInputs().add("my age", AppianTypeLong.INTEGER)).getErrorCode());
    assertEquals(ErrorCode.DECISION_TABLE_DUPLICATED_INPUT_NAME,
        assertThrows(AppianRuntimeException.class, () -> dt.getInputs().add("age", AppianTypeLong.STRING)).getErrorCode());
    // Setting an input's own name again is not counted as a duplicate, and the list still holds
    // the single input.
    age.setName("age");
    assertEquals(Arrays.asList(age), Lists.newArrayList(dt.getInputs()));
  }

  @Test
  public void operatorOutsideTheInputTypeKeepsTheOldAlternative() throws Exception {
    ConditionDefinition name = dt.getConditions().add(dt.getInputs().add("name", AppianTypeLong.STRING));
    PartialRule row = dt.getPartialRules().add("bob");
    row.setAlternative(name, EQUALS, "bob");

    // LESS_THAN is refused on a STRING input; the error arguments are the table name, an empty
    // string, the operator and "3", compared exactly as produced.
    TypeMismatchException e = assertThrows(TypeMismatchException.class, () -> row.setAlternative(name, LESS_THAN, "c"));
    assertEquals(ErrorCode.DECISION_TABLE_OPERATOR_TYPE_MISMATCH, e.getErrorCode());
    assertEquals(Arrays.asList("discounts", "", LESS_THAN, "3"), Arrays.asList(e.getErrorCodeArguments(Locale.ENGLISH)));
    // The row still holds EQUALS "bob", so setAlternative validates before it replaces anything.
    assertEquals(EQUALS, row.getAlternative(name).getConfiguredOperator());
    assertEquals("bob", row.getAlternative(name).getValue());
  }

  @Test
  public void removingAnInputRemovesItsConditionsAndTheirAlternatives() throws Exception {
    RuleInput age = dt.getInputs().add("age", AppianTypeLong.INTEGER);
    RuleInput name = dt.getInputs().add("name", AppianTypeLong.STRING);
    ConditionDefinition minAge = dt.getConditions().add(age);
    ConditionDefinition byName = dt.getConditions().add(name);
    // A second condition on the same input, so removing age must drop two conditions, not one.
    ConditionDefinition maxAge = dt.getConditions().add(age);
    PartialRule row = dt.getPartialRules().add("x");
    row.setAlternative(minAge, LESS_THAN, 18L);
    row.setAlternative(byName, EQUALS, "bob");
    row.setAlternative(maxAge, LESS_THAN, 65L);
    // editing a condition or its input afterwards keeps the rows' alternatives tied to it
    minAge.setDescription("adult");
    age.setName("years");
    assertEquals(18L, row.getAlternative(minAge).getValue());

    // Removing age drops minAge and maxAge and their alternatives on the row, leaving only byName
    // and its value.
    age.remove();
    assertEquals(Arrays.asList(byName), Lists.newArrayList(dt.getConditions()));
    assertEquals(1, ((DecisionTableImpl.PartialRuleImpl) row).getAlternatives().size());
    assertEquals("bob", row.getAlternative(byName).getValue());
    // A removed input can no longer back a condition; the IllegalStateException wraps the table
    // exception that carries the code.
    assertInvalidState(ErrorCode.DECISION_TABLE_INVALID_RULE_INPUT,
        assertThrows(IllegalStateException.class, () -> dt.getConditions().add(age)));
    // A removed condition also refuses new alternatives, here given with an operator and no value.
    assertInvalidState(ErrorCode.DECISION_TABLE_INVALID_CONDITION_DEFINITION,
        assertThrows(IllegalStateException.class, () -> row.setAlternative(minAge, EQUALS)));

    // the input list's iterator cascades the same way
    Iterator<RuleInput> it = dt.getInputs().iterator();
    // After age was removed, the only input left is name, so removing it drops byName and the
    // row's last alternative.
    it.next();
    it.remove();
    assertTrue(Lists.newArrayList(dt.getConditions()).isEmpty());
    assertNull(row.getAlternative(byName));
  }

  /**
   * Casts the cause, so a cause of any other type makes the cast fail and the test errors.
   */
  private static void assertInvalidState(ErrorCode expected, IllegalStateException e) {
    assertEquals(expected, ((InvalidDecisionTableStateException) e.getCause()).getErrorCode());
  }

  @Test
  public void moveClampsTheIndexIntoTheList() {
    PartialRule a = dt.getPartialRules().add("a");
    PartialRule b = dt.getPartialRules().add("b");
    PartialRule c = dt.getPartialRules().add("c");
    // With three rows, 7 is clamped to the last index 2, giving b, c, a; next, -3 is clamped to 0,
    // and c.move(1) takes c from index 2 to 1.
    a.move(7);
    assertEquals(Arrays.asList(b, c, a), Lists.newArrayList(dt.getPartialRules()));
    a.move(-3);
    assertEquals(Arrays.asList(a, b, c), Lists.newArrayList(dt.getPartialRules()));
    c.move(1);
    assertEquals(Arrays.asList(a, c, b), Lists.newArrayList(dt.getPartialRules()));
  }
}
