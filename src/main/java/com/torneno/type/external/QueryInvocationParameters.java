/*
 * An immutable bundle of one invocation's paging window, filters, orderings and query name. The
 * values are kept exactly as passed, with no checks or copies.
 */
package com.torneno.type.external;

import java.util.List;

/**
 * The canonical form of one query invocation: paging window, resolved filters and orderings.
 */
public class QueryInvocationParameters {

  private final int startIndex;
  private final int batchSize;
  private final Iterable<AppliedFilter> filters;
  /**
   * These are held by reference, so later changes to the caller's list show through getOrderings.
   */
  private final List<Ordering> orderings;
  private final String queryName;

  public QueryInvocationParameters(QueryOptions options, int startIndex, int batchSize, Iterable<AppliedFilter> filters,
      List<Ordering> orderings, String queryName) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.filters = filters;
    this.orderings = orderings;
    this.queryName = queryName;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public Iterable<AppliedFilter> getFilters() {
    return filters;
  }

  public List<Ordering> getOrderings() {
    return orderings;
  }

  public String getQueryName() {
    return queryName;
  }
}
