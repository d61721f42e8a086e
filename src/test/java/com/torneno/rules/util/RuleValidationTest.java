/*
 * Covers three static checks in RuleValidation. The first decides whether a rule name is
 * acceptable, with and without the second flag. The second decides whether a name matches a known
 * function in any case. The third decides whether a delimited string parses for a type.
 */
package com.torneno.rules.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.type.AppianTypeLong;

import java.util.Arrays;

import org.junit.Test;

public class RuleValidationTest {

  @Test
  public void namesNeedLettersAndNoSpecialCharacters() {
    assertTrue(RuleValidation.isValidName("rule_1"));
    // Letters outside ASCII count as letters, so an accented name passes.
    assertTrue(RuleValidation.isValidName("r\u00e9gle"));
    assertFalse(RuleValidation.isValidName(null));
    assertFalse(RuleValidation.isValidName(""));
    // Digits alone are refused; a name needs at least one letter.
    assertFalse(RuleValidation.isValidName("123"));
    for (String bad : new String[] { "a b", "a'b" }) {
      assertFalse(bad, RuleValidation.isValidName(bad));
      assertFalse(bad, RuleValidation.isValidName(bad, true));
    }
    assertTrue(RuleValidation.isValidName("r\u00e9gle_2", true));
    assertFalse(RuleValidation.isValidName("42", true));
  }

  @Test
  public void functionNamesMatchInAnyCase() {
    assertTrue(RuleValidation.isExistingFunctionName(Arrays.asList("if", "sum"), "SUM"));
    // Matching is on the whole name, so a longer name with the same start does not match.
    assertFalse(RuleValidation.isExistingFunctionName(Arrays.asList("if", "sum"), "summary"));
  }

  @Test
  public void everyDelimitedValueMustParseForTheType() {
    assertTrue(RuleValidation.validateTypeValue(AppianTypeLong.INTEGER, 1, "1,2", null, ","));
    // A single part that is not an integer makes the whole value fail.
    assertFalse(RuleValidation.validateTypeValue(AppianTypeLong.INTEGER, 1, "1,2,x", null, ","));
    assertTrue(RuleValidation.validateTypeValue(AppianTypeLong.DOUBLE, 0, "2.5", null, ","));
    assertFalse(RuleValidation.validateTypeValue(AppianTypeLong.BOOLEAN, 0, "true", null, ","));
    // A null second argument fails even for a value that parses.
    assertFalse(RuleValidation.validateTypeValue(AppianTypeLong.INTEGER, null, "1", null, ","));
  }
}
