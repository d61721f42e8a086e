package com.torneno.type.external.config;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Reads data store configs.
 */
public interface DataStoreConfigRepository {

  /**
   * The entity with the given composite id in the latest published version of its data store
   * config.
   *
   * @throws AppianException a PrivilegeException when the user may not view the data store config
   */
  PersistedEntity getLatestPublishedVersionEntity(String entityId) throws AppianException;
}
