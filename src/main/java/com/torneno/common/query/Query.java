package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;

/**
 * A query of rows of values of type T: its criteria (null for none) and its zero-based paging with
 * the sort (a batch size of -1 returns all rows).
 */
public class Query<T> {

  private final Criteria criteria;
  private final PagingInfo pagingInfo;

  protected Query(Criteria criteria, PagingInfo pagingInfo) {
    this.criteria = criteria;
    this.pagingInfo = pagingInfo;
  }

  public Criteria getCriteria() {
    return criteria;
  }

  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  @Override
  public String toString() {
    return "Query[criteria=" + criteria + ", paging=" + pagingInfo + "]";
  }
}
