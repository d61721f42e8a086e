package com.torneno.content.forms;

import org.apache.struts.action.ActionForm;

/**
 * The form of the content pages: the item's id, its version and the folder it is in.
 */
public class GenericContentForm extends ActionForm {

  private Long id;
  private Long parent;
  private Integer version;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getParent() {
    return parent;
  }

  public void setParent(Long parent) {
    this.parent = parent;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }
}
