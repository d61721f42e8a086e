package com.torneno.ix.binding;

/**
 * Names the place of a reference inside an object, for messages about references that do not
 * resolve.
 */
public enum BreadcrumbText {
  rulesFolder,
  rulesQueryRuleParam,
  rulesQueryRuleParamDatatype,
  rulesQueryRuleFilter,
  rulesQueryRuleFilterTargetField,
  rulesQueryRuleSort,
  rulesQueryRuleTargetEntity
}
