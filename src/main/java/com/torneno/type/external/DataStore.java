package com.torneno.type.external;

import java.util.function.Supplier;

import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.Credentials;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.external.config.Entity;

/**
 * An open connection to a data store. Callers close it when done.
 */
public interface DataStore {

  /**
   * Runs the work in one transaction and returns its result; the work throws no checked exception.
   */
  <T> T runInTransactionWithNoCheckedException(Supplier<T> work);

  /**
   * Rows of the entity that match the query: the record typed values, their identifiers and the
   * total count.
   */
  DataSubset<TypedValue, TypedValue> query(Entity entity, Query query, String queryName, Credentials credentials);

  void close();
}
