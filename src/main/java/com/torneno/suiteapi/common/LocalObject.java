package com.torneno.suiteapi.common;

import java.io.Serializable;

/**
 * A reference to a platform object (a user, group, document, folder ...): its object type and id.
 */
public class LocalObject implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Integer type;
  private final Long id;

  public LocalObject(Integer type, Long id) {
    this.type = type;
    this.id = id;
  }

  public Integer getType() {
    return type;
  }

  public Long getId() {
    return id;
  }
}
