package com.torneno.suiteapi.type;

/**
 * What a type's definition says about the shape of its values.
 */
public interface DatatypeProperties {
  Long getId();

  /**
   * True for a list type, whose items are of the type getTypeof names.
   */
  boolean isListType();

  Long getTypeof();

  /**
   * The fields of a record type, in the order its values hold them; null or empty otherwise.
   */
  NamedTypedValue[] getInstanceProperties();
}
