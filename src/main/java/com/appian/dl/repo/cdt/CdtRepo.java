package com.appian.dl.repo.cdt;

import com.appian.dl.repo.PersistRequest;
import com.appian.dl.repo.PersistResult;
import com.appian.dl.repo.QueryRequest;
import com.appian.dl.repo.QueryResult;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;

/**
 * A repo of typed values of record types.
 */
public interface CdtRepo {

  /**
   * Creates the stores the schema's entities need, or brings them up to date; values of a type
   * are kept only once its entity is in place.
   */
  void ensureSchema(CdtSchemaBuilder schema);

  PersistResult<TypedValue> persist(PersistRequest<Datatype, TypedValue, TypedValue> request);

  QueryResult<TypedValue> query(QueryRequest<Datatype, TypedValue> request);

  /**
   * The number of values the repo holds.
   */
  long count();
}
