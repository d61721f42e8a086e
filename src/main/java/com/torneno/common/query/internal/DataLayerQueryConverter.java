/*
 * Maps a common query onto the data layer's query. apply copies each criteria filter's field,
 * operator and value into a data-layer filter. toDataLayer rebuilds the paging with the same start
 * and batch size, turning each sort entry into an ascending or descending sort on its field.
 */
package com.torneno.common.query.internal;

import com.appian.dl.query.Filter;
import com.appian.dl.query.GenericQuery;
import com.torneno.common.query.Criteria;
import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a common query to a data-layer query: each filter of its criteria becomes a filter on
 * the same path, and its paging and sort carry over unchanged (both are zero-based).
 */
public enum DataLayerQueryConverter implements Function<Query<?>, com.appian.dl.query.Query<TypedValue>> {
  INSTANCE;

  @Override
  public com.appian.dl.query.Query<TypedValue> apply(Query<?> query) {
    List<Filter<TypedValue>> filters = new ArrayList<Filter<TypedValue>>();
    Criteria criteria = query.getCriteria();
    // Null criteria give an empty filter list rather than an error.
    if (criteria != null) {
      for (Criteria.Filter f : criteria.getFilters()) {
        filters.add(new Filter<TypedValue>(f.getField(), f.getOperator(), f.getValue()));
      }
    }
    return GenericQuery.<TypedValue>builder().filters(filters).page(toDataLayer(query.getPagingInfo())).build();
  }

  private static com.appian.dl.query.PagingInfo toDataLayer(PagingInfo pi) {
    // No paging on the query gives no page on the data-layer query.
    if (pi == null) {
      return null;
    }
    List<com.appian.dl.query.SortInfo> sort = new ArrayList<com.appian.dl.query.SortInfo>();
    // A null sort list yields an empty sort array; for example, paging (0, -1, null) becomes (0,
    // -1) with no sort entries.
    if (pi.getSort() != null) {
      for (SortInfo si : pi.getSort()) {
        sort.add(si.isAscending() ? com.appian.dl.query.SortInfo.asc(si.getField()) : com.appian.dl.query.SortInfo.desc(si.getField()));
      }
    }
    return new com.appian.dl.query.PagingInfo(pi.getStartIndex(), pi.getBatchSize(),
        sort.toArray(new com.appian.dl.query.SortInfo[sort.size()]));
  }
}
