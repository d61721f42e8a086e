package com.appian.dl.repo;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A change to a repo holding values V of type T identified by I: for now an upsert of a value.
 */
public final class Mod<T, I, V> {
  private final V value;

  Mod(V value) {
    this.value = checkNotNull(value);
  }

  public V getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "upsert " + value;
  }
}
