/*
 * Mutable, serializable holder of a type definition that implements DatatypeProperties with plain
 * getters and setters. Whether it is a list type is not stored; it is derived from typeof.
 */
package com.torneno.suiteapi.type;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * A type's definition: its id, qualified name, the item type of a list type and the fields of a
 * record type.
 */
public class Datatype implements DatatypeProperties, Serializable {
  private static final long serialVersionUID = 1L;

  private Long id;
  private QName qualifiedName;
  private Long typeof;
  private NamedTypedValue[] instanceProperties;

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public QName getQualifiedName() {
    return qualifiedName;
  }

  public void setQualifiedName(QName qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  @Override
  public boolean isListType() {
    // A list type is exactly one whose item type id is set, so setting typeof to null turns it
    // into a scalar or record type.
    return typeof != null;
  }

  @Override
  public Long getTypeof() {
    return typeof;
  }

  public void setTypeof(Long typeof) {
    this.typeof = typeof;
  }

  @Override
  public NamedTypedValue[] getInstanceProperties() {
    return instanceProperties;
  }

  public void setInstanceProperties(NamedTypedValue[] instanceProperties) {
    this.instanceProperties = instanceProperties;
  }

  @Override
  public String toString() {
    // Shows the qualified name followed by the id in parentheses; either part may print as null.
    return qualifiedName + " (" + id + ")";
  }
}
