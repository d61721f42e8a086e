package com.torneno.type.external.config;

/**
 * A saved data store config version.
 */
public class PersistedDataStoreConfig {

  private final String name;

  public PersistedDataStoreConfig(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
