/*
 * Result of a persist call: an immutable copy of the stored values in the order given.
 */
package com.appian.dl.repo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The values a persist request stored.
 */
public final class PersistResult<V> {
  private final List<V> data;

  public PersistResult(List<V> data) {
    this.data = ImmutableList.copyOf(data);
  }

  public List<V> getData() {
    return data;
  }
}
