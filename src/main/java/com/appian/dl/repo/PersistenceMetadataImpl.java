/*
 * A PersistenceMetadata made through its Builder. The builder's setters only record values, and
 * build() passes them to the private constructor, which checks the id property name.
 */
package com.appian.dl.repo;

import static com.google.common.base.Preconditions.checkNotNull;

public final class PersistenceMetadataImpl implements PersistenceMetadata {
  private final String idPropertyName;
  private final long ttlMsBeforeDeletion;

  private PersistenceMetadataImpl(String idPropertyName, long ttlMsBeforeDeletion) {
    // Fails at build() with NullPointerException if idPropertyName() was never called, because the
    // builder field starts out null.
    this.idPropertyName = checkNotNull(idPropertyName);
    this.ttlMsBeforeDeletion = ttlMsBeforeDeletion;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String getIdPropertyName() {
    return idPropertyName;
  }

  @Override
  public long getTtlMsBeforeDeletion() {
    return ttlMsBeforeDeletion;
  }

  public static final class Builder {
    private String idPropertyName;
    /**
     * Defaults to 0 when not set, which, per PersistenceMetadata, keeps values without deletion.
     */
    private long ttlMsBeforeDeletion;

    public Builder idPropertyName(String idPropertyName) {
      this.idPropertyName = idPropertyName;
      return this;
    }

    public Builder ttlMsBeforeDeletion(long ttlMs) {
      this.ttlMsBeforeDeletion = ttlMs;
      return this;
    }

    public PersistenceMetadata build() {
      return new PersistenceMetadataImpl(idPropertyName, ttlMsBeforeDeletion);
    }
  }
}
