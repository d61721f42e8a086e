package com.torneno.suiteapi.type;

import com.torneno.type.TypeRef;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A value with the id of its type. Two typed values are equal when their type ids and values are
 * (arrays compared element by element), so they can serve as map keys, as dictionary keys do.
 */
public class TypedValue implements Serializable {
  private static final long serialVersionUID = 1L;

  private Long instanceType;
  private Object value;

  public TypedValue() {
  }

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  public Long getInstanceType() {
    return instanceType;
  }

  public void setInstanceType(Long instanceType) {
    this.instanceType = instanceType;
  }

  public TypeRef getTypeRef() {
    return new TypeRef(instanceType);
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    TypedValue other = (TypedValue) obj;
    return Objects.equals(instanceType, other.instanceType) && Objects.deepEquals(value, other.value);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(instanceType) + Arrays.deepHashCode(new Object[] { value });
  }

  @Override
  public String toString() {
    String v = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    return "TypedValue[type=" + instanceType + ", value=" + v + "]";
  }
}
