/*
 * A mutable sort step made of a field path and a direction, which is descending unless set
 * otherwise. toString gives the dotted path with ASC or DESC; for example, address then city,
 * descending, gives "address.city DESC".
 */
package com.torneno.type.external;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

/**
 * A sort on a field path, ascending or descending.
 */
@XmlType(propOrder = {"field", "ascending"})
public class Ordering implements Serializable {

  private static final long serialVersionUID = 1L;

  private FieldRef[] field;
  private boolean ascending;

  public FieldRef[] getField() {
    return field;
  }

  public void setField(FieldRef[] field) {
    this.field = field;
  }

  public boolean isAscending() {
    return ascending;
  }

  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  @Override
  public String toString() {
    return FieldRef.toString(field) + (ascending ? " ASC" : " DESC");
  }
}
