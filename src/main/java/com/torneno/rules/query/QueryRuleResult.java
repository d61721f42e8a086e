package com.torneno.rules.query;

import java.util.List;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.external.QueryInvocationResult;

/**
 * The result of a query rule: the rows, with paging in the caller's 1-based terms and the record
 * type of the rows.
 */
public class QueryRuleResult extends QueryInvocationResult {

  private final Datatype type;

  public QueryRuleResult(List<TypedValue> data, List<TypedValue> identifiers, int totalCount, PagingInfo pagingInfo,
      Datatype type) {
    super(data, identifiers, totalCount, pagingInfo);
    this.type = type;
  }

  /**
   * The record type of the rows.
   */
  public Datatype getType() {
    return type;
  }
}
