package com.torneno.type.external;

/**
 * Builds {@link QueryOptions}; with nothing set it gives the defaults.
 */
public class QueryOptionsBuilder {

  public QueryOptions build() {
    return new QueryOptions();
  }
}
