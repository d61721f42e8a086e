package com.torneno.suiteapi.rules;

import com.torneno.kougar.mapper.Transient;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.type.TypedValue;

/**
 * A rule that holds one value, or a list of values, of its return type.
 */
public class Constant extends Rule {
  private static final long serialVersionUID = 1L;

  /** A list type's id is its element type's id plus this (see AppianTypeLong). */
  private static final long LIST_TYPE_OFFSET = 100L;

  private Long returnType;
  private Integer multiple;
  private Object value;

  public Constant() {
    super(ContentConstants.SUBTYPE_RULE_CONSTANT);
  }

  /** The type of the value, or of each value when multiple. */
  public Long getReturnType() {
    return returnType;
  }

  public void setReturnType(Long returnType) {
    this.returnType = returnType;
  }

  /** 1 when the constant holds a list, 0 when one value; null for a constant stored before the flag. */
  public Integer getMultiple() {
    return multiple;
  }

  public void setMultiple(Integer multiple) {
    this.multiple = multiple;
  }

  public void setMultiple(boolean multiple) {
    this.multiple = Integer.valueOf(multiple ? 1 : 0);
  }

  /** The value: an array when multiple. */
  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /** The value with its instance type: the list type of the return type when multiple. */
  @Transient
  public TypedValue getTypedValue() {
    Long type = returnType;
    if (type != null && multiple != null && multiple.intValue() == 1) {
      type = Long.valueOf(type.longValue() + LIST_TYPE_OFFSET);
    }
    return new TypedValue(type, value);
  }

  public void setTypedValue(TypedValue typedValue) {
    Long type = typedValue.getInstanceType();
    boolean list = type != null && type.longValue() % 500 >= LIST_TYPE_OFFSET;
    this.returnType = list ? Long.valueOf(type.longValue() - LIST_TYPE_OFFSET) : type;
    setMultiple(list);
    this.value = typedValue.getValue();
  }
}
