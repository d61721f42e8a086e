package com.torneno.type;

/**
 * Something with a name and a type id, such as a query rule parameter.
 */
public interface NamedType {
}
