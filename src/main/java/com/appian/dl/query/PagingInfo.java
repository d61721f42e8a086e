/*
 * Holds one page request: the start index, the batch size and an ordered list of sort keys. The
 * varargs sort array is copied into an ImmutableList, so later changes to the caller's array do
 * not show through.
 */
package com.appian.dl.query;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Zero-based start index, batch size (-1 for all) and the sort, first key first.
 */
public final class PagingInfo {
  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;

  public PagingInfo(int startIndex, int batchSize, SortInfo... sort) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    // With no sort arguments the list is empty; a null SortInfo element makes copyOf throw
    // NullPointerException.
    this.sort = ImmutableList.copyOf(sort);
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public List<SortInfo> getSort() {
    return sort;
  }

  @Override
  public String toString() {
    return "PagingInfo[" + startIndex + ", " + batchSize + ", " + sort + "]";
  }
}
