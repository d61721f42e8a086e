/*
 * A Query assembled through its Builder. filters() copies the given list into an ImmutableList,
 * page() stores the PagingInfo as given, and build() passes both to the private constructor, which
 * stores them unchanged.
 */
package com.appian.dl.query;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class GenericQuery<T> implements Query<T> {
  private final List<Filter<T>> filters;
  private final PagingInfo pagingInfo;

  private GenericQuery(List<Filter<T>> filters, PagingInfo pagingInfo) {
    this.filters = filters;
    this.pagingInfo = pagingInfo;
  }

  public static <T> Builder<T> builder() {
    return new Builder<T>();
  }

  @Override
  public List<Filter<T>> getFilters() {
    return filters;
  }

  @Override
  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  @Override
  public String toString() {
    return "GenericQuery[filters=" + filters + ", paging=" + pagingInfo + "]";
  }

  public static final class Builder<T> {
    /**
     * Defaults to an empty list, so a query built without calling filters() has no filters rather
     * than null ones.
     */
    private List<Filter<T>> filters = ImmutableList.of();
    /**
     * Stays null unless page() is called, and the query then carries null paging.
     */
    private PagingInfo pagingInfo;

    public Builder<T> filters(List<Filter<T>> filters) {
      // copyOf throws NullPointerException for a null list or a null filter in it.
      this.filters = ImmutableList.copyOf(filters);
      return this;
    }

    public Builder<T> page(PagingInfo pagingInfo) {
      this.pagingInfo = pagingInfo;
      return this;
    }

    public GenericQuery<T> build() {
      return new GenericQuery<T>(filters, pagingInfo);
    }
  }
}
