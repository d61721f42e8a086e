package com.torneno.rules.util;

import com.torneno.core.expr.rule.RuleType;
import com.torneno.rules.query.QueryRule;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.util.DatatypeUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * Converts a QueryRule to a representation that can be used in the domain
 * model.
 */
public class QueryRuleToCoreConverter extends FreeformRuleToCoreConverter {

  private static final String PAGING_INFO_PARAM_NAME = "paginginfo";
  /**
   * Shared by all instances and filled on first use.
   */
  private static Long pagingInfoParamType;

  private final boolean convertToPublish;

  public QueryRuleToCoreConverter(QueryRule contentRule) {
    this(contentRule, false);
  }

  public QueryRuleToCoreConverter(QueryRule contentRule, boolean convertToPublish) {
    super(contentRule);
    this.convertToPublish = convertToPublish;
  }

  @Override
  protected RuleType getRuleType() {
    return RuleType.QUERY_RULE;
  }

  @Override
  protected String[] getParameterNames() {

    String[] parameterNames = super.getParameterNames();
    // For publishing, the parameters stay as the rule defines them, with no paging parameter.
    if (convertToPublish) {
      return parameterNames;
    }

    // Leave parameter names unchanged if already compatible.
    if (parameterNames.length > 0 && parameterNames[parameterNames.length - 1].equalsIgnoreCase(PAGING_INFO_PARAM_NAME)) {
      return parameterNames;
    }

    // Add extra parameter for paging info.
    return (String[]) ArrayUtils.add(super.getParameterNames(), PAGING_INFO_PARAM_NAME);
  }

  @Override
  protected Long[] getParameterTypes() {

    Long[] parameterTypes = super.getParameterTypes();
    if (convertToPublish) {
      return parameterTypes;
    }

    // Names are checked here too, so names and types gain the paging entry together and keep the
    // same length.
    String[] parameterNames = super.getParameterNames();

    // Leave parameter types unchanged if already compatible.
    if (parameterNames.length > 0 && parameterNames[parameterNames.length - 1].equalsIgnoreCase(PAGING_INFO_PARAM_NAME)) {
      return parameterTypes;
    }

    // Add extra parameter for paging info.
    return (Long[]) ArrayUtils.add(super.getParameterTypes(), getPagingInfoParamType());
  }

  /**
   * Looks up PagingInfo by qualified name through the administrator type service. The id is kept
   * in the static field after the first call.
   */
  private Long getPagingInfoParamType() {

    // Identify paging info type.
    if (pagingInfoParamType == null) {
      TypeService ts = DatatypeUtils.getAdministratorTypeService();
      pagingInfoParamType = ts.getTypeByQualifiedName(PagingInfo.QNAME).getId();
    }
    return pagingInfoParamType;
  }
}
