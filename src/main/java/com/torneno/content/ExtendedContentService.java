package com.torneno.content;

import com.torneno.suiteapi.content.ContentService;

/**
 * The content service as the platform's own pages use it, found under the name
 * "extended-content-service".
 */
public interface ExtendedContentService extends ContentService {
}
