package com.torneno.rules.dt;

/**
 * Repository
 *
 * @param <T> type of the stored objects
 */
public interface Repository<T> {
  /**
   * Get the Persisted version of the object with this id
   * 
   * @param id id of the object
   * @return persisted object
   * @throws RepositoryException if the object cannot be retrieved
   */
  Persisted<T> get(Long id) throws RepositoryException;
  
  /**
   * Create a new, empty persisted object of type T.
   * @return persisted object
   */
  Persisted<T> create();
}
