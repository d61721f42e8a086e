package com.appian.dl.repo;

/**
 * When a write becomes visible to queries: eventually, in the order of the writes.
 */
public enum WriteVisibilityLevel {
  EVENTUAL_SEQUENTIAL
}
