package com.torneno.suiteapi.type;

import java.util.Objects;

/**
 * A typed value with a name, such as a rule parameter or a field of a record type.
 */
public class NamedTypedValue extends TypedValue {
  private static final long serialVersionUID = 1L;

  private String name;

  public NamedTypedValue() {
  }

  public NamedTypedValue(String name, Long instanceType) {
    super(instanceType, null);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && Objects.equals(name, ((NamedTypedValue) obj).name);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name + ":" + super.toString();
  }
}
