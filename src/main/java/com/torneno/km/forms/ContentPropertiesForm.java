/*
 * Struts form bean that carries a folder's id, its content, its name and description, and whether
 * the user may modify them, between the action and the page.
 */
package com.torneno.km.forms;

import com.torneno.suiteapi.content.Content;

import org.apache.struts.action.ActionForm;

/**
 * The folder properties form: the folder, its name and description, and whether the user may
 * change them.
 */
public class ContentPropertiesForm extends ActionForm {

  private Long folderId;
  private Content content;
  private String name;
  private String description;
  private boolean canModify;

  public Long getFolderId() {
    return folderId;
  }

  public void setFolderId(Long folderId) {
    this.folderId = folderId;
  }

  public void setContent(Content content) {
    this.content = content;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Named with get rather than is, yet JavaBeans still reads it as the canModify property.
   */
  public boolean getCanModify() {
    return canModify;
  }

  public void setCanModify(boolean canModify) {
    this.canModify = canModify;
  }
}
