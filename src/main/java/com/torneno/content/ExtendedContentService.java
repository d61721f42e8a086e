package com.torneno.content;

import com.torneno.suiteapi.content.ContentService;

/**
 * The content service as the platform's own pages use it, found under the name
 * "extended-content-service". Its lookups do not check the user's rights: ids are not secret.
 */
public interface ExtendedContentService extends ContentService {

  /** The ids of all content of the type mask. */
  Long[] getIdsByType(int typeMask);
}
