package com.appian.dl.repo;

/**
 * A type of T kept in a repo, with how its values are persisted.
 */
public interface Entity<T> {

  T getType();

  PersistenceMetadata getPersistenceMetadata();
}
