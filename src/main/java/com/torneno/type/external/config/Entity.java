package com.torneno.type.external.config;

/**
 * A data store entity: a record type mapped to a table.
 */
public interface Entity {
}
