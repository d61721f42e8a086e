package com.torneno.type.model;

/**
 * Gives access to the datatype models that data store entities are built from.
 */
public interface DatatypeModelRepositoryProvider {
}
