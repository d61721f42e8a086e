package com.torneno.type.external.config;

import java.io.Serializable;

import com.torneno.kougar.mapper.Transient;
import com.torneno.type.TypeRef;

/**
 * An entity of a saved data store config version: its uuid within the config, the record type it
 * maps and the table that holds the records.
 */
public class PersistedEntity implements Entity, Serializable {
  private static final long serialVersionUID = 1L;

  private PersistedDataStoreConfig dataStoreConfig;
  private String uuid;
  private TypeRef typeRef;
  private String tableName;

  /**
   * The config that holds the entity; not stored with the entity.
   */
  @Transient
  public PersistedDataStoreConfig getDataStoreConfig() {
    return dataStoreConfig;
  }

  void setDataStoreConfig(PersistedDataStoreConfig dataStoreConfig) {
    this.dataStoreConfig = dataStoreConfig;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public TypeRef getTypeRef() {
    return typeRef;
  }

  public void setTypeRef(TypeRef typeRef) {
    this.typeRef = typeRef;
  }

  @Override
  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
}
