package com.torneno.type.external.config;

import com.torneno.type.TypeRef;

/**
 * A data store entity: a record type mapped to a table.
 */
public interface Entity {

  /**
   * The record type whose fields are the table's columns.
   */
  TypeRef getTypeRef();

  String getTableName();
}
