package com.torneno.rules.forms;

import com.torneno.content.forms.GenericContentForm;

/**
 * The constant add and edit form. The value is the text typed in the UI; for a list its values
 * are separated by the locale's delimiter, and detailTypes lists the record type of each value.
 */
public class ConstantForm extends GenericContentForm {

  private String name;
  private String uuid;
  private String description;
  private Long returnType;
  private Integer multiple;
  private String constantValue;
  private String detailTypes;
  private Long oldParent;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Long getReturnType() {
    return returnType;
  }

  public void setReturnType(Long returnType) {
    this.returnType = returnType;
  }

  public Integer getMultiple() {
    return multiple;
  }

  public void setMultiple(Integer multiple) {
    this.multiple = multiple;
  }

  public String getConstantValue() {
    return constantValue;
  }

  public void setConstantValue(String constantValue) {
    this.constantValue = constantValue;
  }

  public String getDetailTypes() {
    return detailTypes;
  }

  public void setDetailTypes(String detailTypes) {
    this.detailTypes = detailTypes;
  }

  public Long getOldParent() {
    return oldParent;
  }

  public void setOldParent(Long oldParent) {
    this.oldParent = oldParent;
  }
}
