/*
 * Holds a type id, which may be null. The copy constructor takes the other reference's id, so a
 * later setId on either one leaves the other unchanged.
 */
package com.torneno.type;

import java.io.Serializable;

/**
 * A reference to a type by its id.
 */
public class TypeRef implements Serializable {
  private static final long serialVersionUID = 1L;

  private Long id;

  public TypeRef() {
  }

  public TypeRef(Long id) {
    this.id = id;
  }

  public TypeRef(TypeRef other) {
    this(other.id);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }
}
