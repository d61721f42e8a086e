package com.torneno.suiteapi.common.paging;

import java.util.List;

/**
 * One page of results: the items, their identifiers (same order) and the total number of items
 * across all pages.
 *
 * @param <T> the item type
 * @param <I> the identifier type
 */
public class DataSubset<T, I> {
  private final int totalCount;
  private final List<T> data;
  private final List<I> identifiers;

  public DataSubset(PagingInfo pagingInfo, int totalCount, List<T> data, List<I> identifiers) {
    this.totalCount = totalCount;
    this.data = data;
    this.identifiers = identifiers;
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
