package com.torneno.type.external.config;

import com.torneno.suiteapi.content.Content;

/**
 * A saved data store config version, kept as content: its name, uuid and entities. An entity's
 * composite id is the config's uuid, {@value #COMPOSITE_ID_SEPARATOR} and the entity's uuid.
 */
public class PersistedDataStoreConfig extends Content {
  private static final long serialVersionUID = 1L;

  /** The content type of data store configs. */
  public static final int CONTENT_TYPE = 256;
  public static final String COMPOSITE_ID_SEPARATOR = "/";

  private PersistedEntity[] entities = new PersistedEntity[0];

  public PersistedDataStoreConfig() {
    super(CONTENT_TYPE, 0);
  }

  public PersistedEntity[] getEntities() {
    return entities.clone();
  }

  public void setEntities(PersistedEntity[] entities) {
    this.entities = entities == null ? new PersistedEntity[0] : entities.clone();
    for (PersistedEntity e : this.entities) {
      e.setDataStoreConfig(this);
    }
  }

  /**
   * The entity with this uuid, or null.
   */
  public PersistedEntity getEntity(String entityUuid) {
    for (PersistedEntity e : entities) {
      if (e.getUuid() != null && e.getUuid().equals(entityUuid)) {
        return e;
      }
    }
    return null;
  }
}
