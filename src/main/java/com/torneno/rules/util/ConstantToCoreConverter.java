/*
 * Supplies the constant-specific parts of the shared convert(): the CONSTANT rule type and a value
 * converted from the constant's typed value, leaving the parameter arrays at their empty defaults.
 */
package com.torneno.rules.util;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.RuleType;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.type.TypedValue;

/**
 * Converts a Constant to a representation that can be used in the domain
 * model.
 */
public class ConstantToCoreConverter extends RuleToCoreConverter<Constant> {

  public ConstantToCoreConverter(Constant contentRule) {
    super(contentRule);
  }

  @Override
  protected RuleType getRuleType() {
    return RuleType.CONSTANT;
  }

  @Override
  protected Value getValue() {

    Integer multiple = contentRule.getMultiple();
    if (multiple == null) {
      Long returnType = contentRule.getReturnType();
      if (returnType != null) {
        // With multiple unset, a return type of 1000 or more becomes a list type: 1005 turns into
        // 5 with multiple true, while 5 stays 5 with multiple false. The rule is changed in place,
        // so later calls skip this step.
        int MIGRATE_MULTIPLE = 1000;
        if (returnType < MIGRATE_MULTIPLE) {
          contentRule.setMultiple(false);
        } else {
          returnType = returnType - MIGRATE_MULTIPLE;
          contentRule.setReturnType(returnType);
          contentRule.setMultiple(true);
        }
      }
    }

    TypedValue tv = contentRule.getTypedValue();
    return API.typedValueToValue(tv);
  }

}
