package com.torneno.type.external;

import java.util.List;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;

/**
 * The rows a query returned, their identifiers, the total count and the paging it ran with.
 */
public class QueryInvocationResult {

  private final List<TypedValue> data;
  private final List<TypedValue> identifiers;
  private final int totalCount;
  private final PagingInfo pagingInfo;

  public QueryInvocationResult(List<TypedValue> data, List<TypedValue> identifiers, int totalCount, PagingInfo pagingInfo) {
    this.data = data;
    this.identifiers = identifiers;
    this.totalCount = totalCount;
    this.pagingInfo = pagingInfo;
  }

  public List<TypedValue> getData() {
    return data;
  }

  public List<TypedValue> getIdentifiers() {
    return identifiers;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  /**
   * The sort of the paging, or null without paging.
   */
  public List<SortInfo> getSort() {
    return pagingInfo == null ? null : pagingInfo.getSort();
  }
}
