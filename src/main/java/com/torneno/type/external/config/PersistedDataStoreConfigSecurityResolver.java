package com.torneno.type.external.config;

import com.torneno.suiteapi.content.ContentService;

/**
 * Decides, through the content engine's security, what the current user may do with a saved data
 * store config.
 */
public class PersistedDataStoreConfigSecurityResolver {

  private final ContentService contentService;

  public PersistedDataStoreConfigSecurityResolver(ContentService contentService) {
    this.contentService = contentService;
  }
}
