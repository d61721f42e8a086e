/*
 * Pairs a type with its persistence metadata. Both are required and fixed at construction, and the
 * getters return them unchanged.
 */
package com.appian.dl.repo;

import static com.google.common.base.Preconditions.checkNotNull;

public class EntityImpl<T> implements Entity<T> {
  private final T type;
  private final PersistenceMetadata persistenceMetadata;

  public EntityImpl(T type, PersistenceMetadata persistenceMetadata) {
    // checkNotNull throws NullPointerException on a null argument, so neither getter returns null.
    this.type = checkNotNull(type);
    this.persistenceMetadata = checkNotNull(persistenceMetadata);
  }

  @Override
  public T getType() {
    return type;
  }

  @Override
  public PersistenceMetadata getPersistenceMetadata() {
    return persistenceMetadata;
  }
}
