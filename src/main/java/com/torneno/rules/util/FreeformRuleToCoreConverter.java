/*
 * Supplies the freeform-rule parts of the shared convert(): the FREEFORM type, the definition as
 * the expression, the preferred editor, the metadataExpr attribute, and parameters taken from the
 * rule's params. QueryRuleToCoreConverter builds on these getters.
 */
package com.torneno.rules.util;

import com.torneno.core.expr.rule.RuleType;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.NamedTypedValue;

/**
 * Converts a FreeformRule to a representation that can be used in the domain
 * model.
 */
public class FreeformRuleToCoreConverter extends RuleToCoreConverter<FreeformRule> {

  public FreeformRuleToCoreConverter(FreeformRule contentRule) {
    super(contentRule);
  }

  @Override
  protected RuleType getRuleType() {
    return RuleType.FREEFORM;
  }

  @Override
  protected String getExpression() {
    return contentRule.getDefinition();
  }

  @Override
  public String getPreferredEditor() {
    return contentRule.getPreferredEditor();
  }

  @Override
  public String getMetadataExpr() {
    return (String) contentRule.getAttributes().get("metadataExpr");
  }

  @Override
  protected String[] getParameterNames() {

    NamedTypedValue[] params = contentRule.getParams();
    // A null params array is treated as no parameters, giving empty name and type arrays.
    if (params == null) {
      params = new NamedTypedValue[0];
    }

    int paramsLength = params.length;
    String[] paramNames = new String[paramsLength];
    for (int i = 0; i < paramsLength; i++) {
      String name = params[i].getName();
      if (name != null) {
        // Names are lowercased to match the lowercase rule name convert() builds, so Amount
        // becomes amount. A null name stays null at its index, so names and types still line up.
        name = name.toLowerCase(); // Ensure lowercase parameter name.
      }
      paramNames[i] = name;
    }
    return paramNames;
  }

  @Override
  protected Long[] getParameterTypes() {

    NamedTypedValue[] params = contentRule.getParams();
    if (params == null) {
      params = new NamedTypedValue[0];
    }

    int paramsLength = params.length;
    Long[] paramTypes = new Long[paramsLength];
    for (int i = 0; i < paramsLength; i++) {
      paramTypes[i] = params[i].getInstanceType();
    }
    return paramTypes;
  }

}
