/*
 * Builds typed-value queries: a Builder collects the criteria, the zero-based start index, the
 * batch size and the sort, and build() wraps the paging values into a PagingInfo for a new query.
 */
package com.torneno.common.query;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A query whose values are typed values.
 */
public class TypedValueQuery extends Query<TypedValue> {

  private TypedValueQuery(Criteria criteria, PagingInfo pagingInfo) {
    super(criteria, pagingInfo);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private Criteria criteria;
    private int startIndex = 0;
    /**
     * Defaults to -1, so a query built without page() returns all rows from index 0.
     */
    private int batchSize = -1;
    private List<SortInfo> sort = new ArrayList<SortInfo>();

    public Builder criteria(Criteria criteria) {
      this.criteria = criteria;
      return this;
    }

    public Builder page(int startIndex, int batchSize) {
      this.startIndex = startIndex;
      this.batchSize = batchSize;
      return this;
    }

    public Builder sortBy(List<SortInfo> sort) {
      // Copies the list, so later changes to the caller's list do not alter this builder's sort.
      this.sort = new ArrayList<SortInfo>(sort);
      return this;
    }

    public Query<TypedValue> build() {
      return new TypedValueQuery(criteria, new PagingInfo(startIndex, batchSize, sort));
    }
  }
}
