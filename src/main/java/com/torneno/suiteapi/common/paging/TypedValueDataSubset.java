package com.torneno.suiteapi.common.paging;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

/**
 * A page of typed values identified by typed values.
 */
public class TypedValueDataSubset extends DataSubset<TypedValue, TypedValue> {
  public TypedValueDataSubset(PagingInfo pagingInfo, int totalCount, List<TypedValue> data, List<TypedValue> identifiers) {
    super(pagingInfo, totalCount, data, identifiers);
  }
}
