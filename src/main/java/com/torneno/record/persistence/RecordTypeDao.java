package com.torneno.record.persistence;

/**
 * Access to record type data.
 */
public interface RecordTypeDao {

  /**
   * How much of a record type's data is read: its template only, or in full.
   */
  enum View {
    Template, Full
  }
}
