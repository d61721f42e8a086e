package com.torneno.rules.query;

import com.torneno.kougar.mapper.Transient;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;

/**
 * Rule content that wraps a Query stored under KEY_QUERY in the attributes. Rule metadata and
 * params are copied between the two in both directions.
 */
public class QueryRule extends FreeformRule {

  private static final long serialVersionUID = 1L;

  /**
   * Written into the definition when the query has no uuid.
   */
  public static final String MISSING_UUID = "";

  public static final String EXPR_FUNC = "queryruleexec";

  public static final String KEY_QUERY = "query";
  public static final String KEY_PARAM_DESC = "paramDescriptions";

  public QueryRule () {
    this(new Query());
  }

  public QueryRule (Query query) {
    super(3);
    this.setQuery(query);
    // Re-applies the current security through the override below, so the lowest bit is cleared
    // from construction on.
    this.setSecurity(getSecurity());
  }

  @Transient
  public Query getQuery() {
    // The rule's own fields take precedence. Each call overwrites the stored query's metadata and
    // params with them, changing that stored object.
    Query query = (Query) getAttributes().get(KEY_QUERY);
    if (query != null) {
      query.setId(getId());
      query.setVersion(getVersionId());
      query.setUuid(getUuid());
      query.setName(getName());
      query.setDescription(getDescription());
      query.setFolderId(getParent());
      query.setParams(copyParamsFromContent());
    }
    return query;
  }

  @Transient
  public Query.Param[] copyParamsFromContent() {
    NamedTypedValue[] params = getParams();
    // Returns an empty array rather than null when there are no params.
    if (params == null || params.length == 0) {
      return new Query.Param[0];
    }
    String[] desc = (String[]) getAttributes().get(KEY_PARAM_DESC);
    Query.Param[] result = new Query.Param[params.length];
    for (int i = 0; i < params.length; i++) {
      result[i] = new Query.Param();
      result[i].setName(params[i].getName());
      result[i].setType(params[i].getInstanceType());
      // Descriptions are matched by index. A missing entry leaves the description null.
      if (desc != null && desc.length > i) {
        result[i].setDescription(desc[i]);
      }
    }
    return result;
  }

  public void setQuery(Query query) {
    if (query != null) {
      // If this throws, nothing is copied to the rule and the stored query is not replaced.
      copyDefinitionToContent(query.getUuid(), query.getParams(), query.getFilters());
      this.setId(query.getId());
      this.setUuid(query.getUuid());
      this.setName(query.getName());
      this.setDescription(query.getDescription());
      this.setParent(query.getFolderId());
      copyParamsToContent(query.getParams());
    }
    getAttributes().put(KEY_QUERY, query);
  }

  /**
   * If setQuery has already been called once, calling this will cause the query to be re-copied into the rule
   * definition.
   */
  public void updateDefinition() {
    Query query = (Query) getAttributes().get(KEY_QUERY);
    // Uses the rule's uuid rather than the query's. It fails with NullPointerException if no
    // non-null query is stored.
    copyDefinitionToContent(getUuid(), query.getParams(), query.getFilters());
  }

  private void copyParamsToContent(Query.Param[] params) {
    if (params != null && params.length > 0) {
      NamedTypedValue[] paramNtv = new NamedTypedValue[params.length];
      String[] paramDesc = new String[params.length];
      for (int i = 0; i < params.length; i++) {
        Long type = params[i].getType();
        if (type == null) {
          // untyped parameters fall back to the deferred type
          type = AppianTypeLong.DEFERRED;
        }
        paramNtv[i] = new NamedTypedValue(params[i].getName(), type);
        paramDesc[i] = params[i].getDescription();
      }
      this.setParams(paramNtv);
      getAttributes().put(KEY_PARAM_DESC, paramDesc);
    } else {
      this.setParams(null);
      getAttributes().remove(KEY_PARAM_DESC);
    }
  }

  /**
   * Copy the query definition into rule content as a call to the query function with the query uuid and
   * the parameter references. Expression filters are rejected.
   *
   * @param uuid The query ID.
   * @param params The query parameters.
   * @param filters The filters used in the query.
   */
  private void copyDefinitionToContent(String uuid, Query.Param[] params, Query.Filter[] filters) {
    StringBuilder expr = new StringBuilder();
    expr.append(EXPR_FUNC).append("(");
    // For example, queryruleexec("abc",ri!x,ri!'my name') for uuid abc with params x and my name.
    expr.append("\"").append(uuid == null ? MISSING_UUID : uuid).append("\"");
    if (params != null) {
      for (Query.Param param : params) {
        expr.append(",");
        expr.append(param.getNameAsParameterRef());
      }
    }

    // Filters are only checked, never written into the expression. The check runs before
    // setDefinition, so a rejected query leaves the old definition in place.
    if (filters != null) {
      for (Query.Filter filter : filters) {
        if (filter.getValueType() == Query.ValueType.EXPRESSION) {
          throw new UnsupportedOperationException("expressions are not supported");
        }
      }
    }
    expr.append(")");
    this.setDefinition(expr.toString());
  }

  /**
   * The icon name for this rule type
   */
  public String getIcon() {
    return RuleIcon.QueryRule.toString();
  }

  public void setSecurity(Integer security) {
    // A null value throws NullPointerException on unboxing.
    setSecurity(security.intValue());
  }

  /**
   * For example, 7 becomes 6 and 4 stays 4.
   */
  @Override
  public void setSecurity(int security) {
    // the lowest security bit is always cleared
    super.setSecurity(security & ~1);
  }
}
