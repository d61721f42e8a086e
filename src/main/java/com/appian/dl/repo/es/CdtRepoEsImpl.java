package com.appian.dl.repo.es;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.dl.repo.PersistRequest;
import com.appian.dl.repo.PersistResult;
import com.appian.dl.repo.QueryRequest;
import com.appian.dl.repo.QueryResult;
import com.appian.dl.repo.cdt.CdtRepo;
import com.appian.dl.repo.cdt.CdtSchemaBuilder;
import com.appian.es.client.ClientManager;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypedValue;

/**
 * A repo kept in one index of the search server.
 */
public class CdtRepoEsImpl implements CdtRepo {
  private final String indexKey;
  private final int numShards;
  private final ClientManager clientManager;

  public CdtRepoEsImpl(String indexKey, int numShards, ClientManager clientManager) {
    this.indexKey = checkNotNull(indexKey);
    this.numShards = numShards;
    this.clientManager = checkNotNull(clientManager);
  }

  @Override
  public void ensureSchema(CdtSchemaBuilder schema) {
    throw new UnsupportedOperationException("[xray]");
  }

  @Override
  public PersistResult<TypedValue> persist(PersistRequest<Datatype, TypedValue, TypedValue> request) {
    throw new UnsupportedOperationException("[xray]");
  }

  @Override
  public QueryResult<TypedValue> query(QueryRequest<Datatype, TypedValue> request) {
    throw new UnsupportedOperationException("[xray]");
  }

  @Override
  public long count() {
    throw new UnsupportedOperationException("[xray]");
  }
}
