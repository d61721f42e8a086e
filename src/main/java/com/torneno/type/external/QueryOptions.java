package com.torneno.type.external;

/**
 * Options applied to every query an invoker runs. Built by {@link QueryOptionsBuilder}.
 */
public class QueryOptions {

  QueryOptions() {
  }
}
