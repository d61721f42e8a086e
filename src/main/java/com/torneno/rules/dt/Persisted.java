package com.torneno.rules.dt;

/**
 * Persisted
 *
 * @param <T> type of the persisted object
 */
public interface Persisted<T> {
  /**
   * Return that which is persisted
   * @return an object of type T
   */
  T get();

  /**
   * Save the object
   * @throws PersistedException if saving fails
   */
  void save() throws PersistedException;
}
