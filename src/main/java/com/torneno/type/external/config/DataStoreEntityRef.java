package com.torneno.type.external.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Reference to a data store entity by its composite id (the data store's uuid and the entity's).
 * Written to XML as the element's text.
 */
@XmlType
public class DataStoreEntityRef implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;

  @XmlValue
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
