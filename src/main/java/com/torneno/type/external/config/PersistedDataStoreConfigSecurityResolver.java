package com.torneno.type.external.config;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;

/**
 * Decides, through the content engine's security, what the current user may do with a saved data
 * store config.
 */
public class PersistedDataStoreConfigSecurityResolver {

  private static final int ACCESS_VIEW = 1;

  private final ContentService contentService;

  public PersistedDataStoreConfigSecurityResolver(ContentService contentService) {
    this.contentService = contentService;
  }

  /**
   * @throws PrivilegeException when the user of the content service may not view the config
   */
  public void assertCanView(PersistedDataStoreConfig config) throws AppianException {
    if (contentService.getAccessLevel(config.getId(), PersistedDataStoreConfig.CONTENT_TYPE) < ACCESS_VIEW) {
      throw new PrivilegeException();
    }
  }
}
