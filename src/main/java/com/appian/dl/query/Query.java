package com.appian.dl.query;

import java.util.List;

/**
 * A data-layer query: filters that a document must all match (values of type T) and the paging
 * with its sort. A null paging returns every document.
 */
public interface Query<T> {

  List<Filter<T>> getFilters();

  PagingInfo getPagingInfo();
}
