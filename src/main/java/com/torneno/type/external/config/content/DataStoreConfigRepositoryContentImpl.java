package com.torneno.type.external.config.content;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.type.external.config.DataStoreConfigRepository;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.model.DatatypeModelRepositoryProvider;

/**
 * Data store configs kept as content in the content engine.
 */
public class DataStoreConfigRepositoryContentImpl implements DataStoreConfigRepository {

  private final ContentService contentService;
  private final DatatypeModelRepositoryProvider dtmRepoProvider;

  public DataStoreConfigRepositoryContentImpl(ContentService contentService, DatatypeModelRepositoryProvider dtmRepoProvider) {
    this.contentService = contentService;
    this.dtmRepoProvider = dtmRepoProvider;
  }

  @Override
  public PersistedEntity getLatestPublishedVersionEntity(String entityId) throws AppianException {
    throw new UnsupportedOperationException("[query]");
  }
}
