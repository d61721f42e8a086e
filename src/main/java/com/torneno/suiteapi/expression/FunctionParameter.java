package com.torneno.suiteapi.expression;

import java.io.Serializable;

/**
 * One parameter of an expression function: its name, type id, description and whether a call must
 * pass it.
 */
public class FunctionParameter implements Serializable {
  private static final long serialVersionUID = 1L;

  private String name;
  private int type;
  private boolean required;
  private String description;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
