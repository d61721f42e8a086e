package com.torneno.type.external;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

/**
 * One step of a path from a data store entity to one of its fields: the field's name and type id.
 */
@XmlType(propOrder = {"name", "type"})
public class FieldRef implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private Long type;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Long getType() {
    return type;
  }

  public void setType(Long type) {
    this.type = type;
  }

  /**
   * The path as dot-separated field names, for example address.city.
   */
  public static String toString(FieldRef[] path) {
    if (path == null) {
      return null;
    }
    StringBuilder str = new StringBuilder();
    for (FieldRef ref : path) {
      if (str.length() > 0) {
        str.append(".");
      }
      str.append(ref.getName());
    }
    return str.toString();
  }
}
