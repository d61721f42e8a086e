package com.torneno.suiteapi.personalization;

import com.torneno.suiteapi.common.Credentials;

/**
 * The personalization engine's service for users and groups.
 */
public interface GroupService {
  /**
   * The credentials of the calling user, cached by the engine.
   */
  Credentials getCachedCredentials();
}
