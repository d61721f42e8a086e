package com.torneno.suiteapi.common.paging;

import java.util.List;

/**
 * One page of results: the items, their identifiers (same order), the total number of items
 * across all pages and the paging that produced the page.
 *
 * @param <T> the item type
 * @param <I> the identifier type
 */
public class DataSubset<T, I> {
  private final PagingInfo pagingInfo;
  private final int totalCount;
  private final List<T> data;
  private final List<I> identifiers;

  public DataSubset(PagingInfo pagingInfo, int totalCount, List<T> data, List<I> identifiers) {
    this.pagingInfo = pagingInfo;
    this.totalCount = totalCount;
    this.data = data;
    this.identifiers = identifiers;
  }

  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public List<T> getData() {
    return data;
  }

  public List<I> getIdentifiers() {
    return identifiers;
  }
}
