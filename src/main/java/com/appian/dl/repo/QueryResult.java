package com.appian.dl.repo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One page of the values a query matched, and how many it matched in all.
 */
public final class QueryResult<V> {
  private final List<V> results;
  private final long totalCount;

  public QueryResult(List<V> results, long totalCount) {
    this.results = ImmutableList.copyOf(results);
    this.totalCount = totalCount;
  }

  public List<V> getResults() {
    return results;
  }

  public long getTotalCount() {
    return totalCount;
  }
}
