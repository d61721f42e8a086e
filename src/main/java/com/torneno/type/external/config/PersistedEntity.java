package com.torneno.type.external.config;

import com.torneno.type.TypeRef;

/**
 * An entity of a saved data store config version.
 */
public class PersistedEntity implements Entity {

  private final PersistedDataStoreConfig dataStoreConfig;
  private final TypeRef typeRef;

  public PersistedEntity(PersistedDataStoreConfig dataStoreConfig, TypeRef typeRef) {
    this.dataStoreConfig = dataStoreConfig;
    this.typeRef = typeRef;
  }

  public PersistedDataStoreConfig getDataStoreConfig() {
    return dataStoreConfig;
  }

  /**
   * The record type the entity maps.
   */
  public TypeRef getTypeRef() {
    return typeRef;
  }
}
