package com.appian.dl.repo;

public interface PersistenceMetadata {

  /**
   * The property whose value identifies a stored value; an upsert replaces the value with the same
   * id.
   */
  String getIdPropertyName();

  /**
   * How long after it is written a value may be deleted; 0 or less keeps it.
   */
  long getTtlMsBeforeDeletion();
}
