package com.torneno.type.external.config.content;

import org.apache.commons.lang.StringUtils;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.type.external.config.DataStoreConfigRepository;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.model.DatatypeModelRepositoryProvider;

/**
 * Data store configs kept as content in the content engine.
 */
public class DataStoreConfigRepositoryContentImpl implements DataStoreConfigRepository {

  private final ContentService contentService;

  public DataStoreConfigRepositoryContentImpl(ContentService contentService, DatatypeModelRepositoryProvider dtmRepoProvider) {
    this.contentService = contentService;
  }

  /**
   * Reads the current version of the config named by the composite id's data store uuid, as the
   * user of the content service: one who may not view it gets the content engine's
   * PrivilegeException.
   */
  @Override
  public PersistedEntity getLatestPublishedVersionEntity(String entityId) throws AppianException {
    String dsUuid = StringUtils.substringBefore(entityId, PersistedDataStoreConfig.COMPOSITE_ID_SEPARATOR);
    String entityUuid = StringUtils.substringAfter(entityId, PersistedDataStoreConfig.COMPOSITE_ID_SEPARATOR);
    Long id = contentService.getIdByUuid(dsUuid);
    Content content = id == null ? null : contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
    PersistedEntity entity = content instanceof PersistedDataStoreConfig
        ? ((PersistedDataStoreConfig) content).getEntity(entityUuid) : null;
    if (entity == null) {
      throw new IllegalArgumentException("No data store entity " + entityId);
    }
    return entity;
  }
}
