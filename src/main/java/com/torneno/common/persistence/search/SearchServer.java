package com.torneno.common.persistence.search;

import com.appian.dl.query.Query;
import com.appian.dl.repo.QueryResult;

import java.util.Map;

/**
 * What the search server does for the repos kept in it. An index holds documents (maps of
 * property name to value) by type and id.
 */
public interface SearchServer {

  /**
   * Creates the index if it is missing, and the type in it; a document of the type is deleted
   * ttlMs after it is written (0 or less keeps it).
   */
  void putMapping(String index, int numShards, String type, long ttlMs);

  /**
   * Stores the document, replacing the one of the type with the same id.
   */
  void index(String index, String type, String id, Map<String, Object> source);

  /**
   * The page of the type's documents that match all the filters (on raw values), with the number
   * that match in all.
   */
  QueryResult<Map<String, Object>> search(String index, String type, Query<Object> query);

  /**
   * The number of documents the index holds.
   */
  long count(String index);
}
