package com.appian.dl.repo;

public final class Mods {
  private Mods() {
  }

  /**
   * Stores the value, replacing a stored value with the same id.
   */
  public static <T, I, V> Mod<T, I, V> upsert(V value) {
    return new Mod<T, I, V>(value);
  }
}
