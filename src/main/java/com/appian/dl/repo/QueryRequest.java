/*
 * Pairs the type to search with the query on its values. request() makes a Builder that rejects a
 * null type or query, and build() creates the request from them.
 */
package com.appian.dl.repo;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.dl.query.Query;

import java.util.TimeZone;

/**
 * A query on the values of one type.
 */
public final class QueryRequest<T, V> {
  private final T type;
  private final Query<V> query;

  private QueryRequest(T type, Query<V> query) {
    // No checks are needed here because the constructor is private and only Builder.build calls
    // it, with values already checked in the Builder constructor.
    this.type = type;
    this.query = query;
  }

  public static <T, V> Builder<T, V> request(T type, Query<V> query) {
    return new Builder<T, V>(type, query);
  }

  public T getType() {
    return type;
  }

  public Query<V> getQuery() {
    return query;
  }

  public static final class Builder<T, V> {
    private final T type;
    private final Query<V> query;

    private Builder(T type, Query<V> query) {
      this.type = checkNotNull(type);
      this.query = checkNotNull(query);
    }

    public Builder<T, V> timeZone(TimeZone timeZone) {
      checkNotNull(timeZone);
      return this;
    }

    public QueryRequest<T, V> build() {
      return new QueryRequest<T, V>(type, query);
    }
  }
}
