/*
 * Turns a rule into an expression Function description that carries the rule's name, description
 * and subtype. toRuleFunction branches on the rule's kind. A freeform rule gets one required
 * parameter per rule parameter and the rule domain. If it is also a query rule, it gets an extra
 * optional, localized paging parameter at the end. A constant gets no parameters, an output type
 * taken from its value and the constant domain. Any other rule keeps only the three copied fields.
 */
package com.torneno.rules.actions;

import com.torneno.core.expr.Domain;
import com.torneno.rules.query.QueryRule;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.expression.Function;
import com.torneno.suiteapi.expression.FunctionParameter;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.util.BundleUtils;

import java.util.Locale;
import java.util.ResourceBundle;

public class RuleFunction extends Function {
  private static final long serialVersionUID = 1L;

  /**
   * Bundle that the paging parameter description is read from, in the caller's locale.
   */
  final static String TEXT_BUNDLE = "text.java.com.torneno.rules.actions.PreviewRuleAction";

  final static String PAGING_INFO_DESCRIPTION_KEY = "queryrule.param.paginginfo.description";

  /**
   * Copied from the rule in toRuleFunction; no other use is shown here.
   */
  private Integer subtype;

  public Integer getSubtype() {
    return subtype;
  }

  public void setSubtype(Integer subtype) {
    this.subtype = subtype;
  }

  /**
   * The type service and the locale are read only when the rule is a query rule.
   */
  public static RuleFunction toRuleFunction(final Rule rule, final TypeService ts, final Locale locale) {
    final RuleFunction f = new RuleFunction();

    f.setName(rule.getName());
    f.setDescription(rule.getDescription());
    f.setSubtype(rule.getSubtype());

    if (rule instanceof FreeformRule) {
      final FreeformRule freeFormRule = (FreeformRule) rule;

      NamedTypedValue[] ruleParams = freeFormRule.getParams();
      // A null parameter list is treated as empty, so a parameterless query rule still ends up
      // with a one-slot array that holds only the paging parameter.
      if (ruleParams == null) { // No parameters
        ruleParams = new NamedTypedValue[] {};
      }

      final int ruleParamsLength = ruleParams.length;

      final boolean isQueryRule = (rule instanceof QueryRule);
      String[] paramsDescription = (String[]) rule.getAttributes().get("paramDescriptions");
      // Without the attribute every description is null, because the new array is all nulls.
      if (paramsDescription == null) {
        paramsDescription = new String[ruleParamsLength];
      }

      // Query rules get an extra trailing paging info parameter
      FunctionParameter[] functionParams = new FunctionParameter[ruleParamsLength + (isQueryRule ? 1 : 0)];

      // Rule parameters keep their order in slots 0 to n-1; for example, a query rule with 2
      // parameters gets an array of 3, with slots 0 and 1 filled here.
      for (int i = 0; i < ruleParamsLength; i++) {
        functionParams[i] = new FunctionParameter();
        functionParams[i].setName(ruleParams[i].getName());
        functionParams[i].setType(ruleParams[i].getInstanceType().intValue());
        functionParams[i].setRequired(true);
        functionParams[i].setDescription(paramsDescription[i]);
      }

      // The paging parameter takes the last slot, so in the 2-parameter example it lands at index
      // 2.
      if (isQueryRule) {
        ResourceBundle rb = BundleUtils.getBundle(TEXT_BUNDLE, locale);
        functionParams[functionParams.length - 1] = new FunctionParameter();
        functionParams[functionParams.length - 1].setName("pagingInfo");
        // The type id is looked up from the paging type's qualified name on every call.
        functionParams[functionParams.length - 1].setType(ts.getTypeByQualifiedName(PagingInfo.QNAME).getId().intValue());
        functionParams[functionParams.length - 1].setRequired(false);
        functionParams[functionParams.length - 1].setDescription(BundleUtils.getText(rb, PAGING_INFO_DESCRIPTION_KEY));
      }

      f.setFunctionParameters(functionParams);
      // Every freeform rule reports the same fixed output type, stored as a string.
      f.setOutputType(Integer.toString(197));
      f.setDomain(Domain.RULE.getDomainName());
    } else if (rule instanceof Constant) {
      final Constant constant = (Constant) rule;
      // The output type is the type id of the constant's value, written as a string.
      f.setOutputType(Integer.toString(constant.getTypedValue().getInstanceType().intValue()));
      f.setDomain(Domain.CONS.getDomainName());
    }

    return f;
  }
}
