package com.torneno.type.external;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedDataStoreConfigSecurityResolver;

/**
 * Opens data stores over the primary data source.
 */
public class DataStoreFactory {

  public DataStore getDataStore(PersistedDataStoreConfig config, PersistedDataStoreConfigSecurityResolver securityResolver)
      throws AppianException {
    throw new UnsupportedOperationException("[query]");
  }
}
