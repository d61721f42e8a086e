/*
 * Struts form bean for the security page. Struts fills it from request parameters through the
 * setters, and the action reads back the object, security type, read-only flag, inheritance flag,
 * cleared flag and encoded updates through the getters.
 */
package com.torneno.asi.components.securityManager;

import org.apache.struts.action.ActionForm;

/**
 * The security page's form: which object and security type it shows, and, when posted, the
 * changes made in the grid (see SecurityManagerUpdate.updateRoleMap for their format).
 */
public class SecurityManagerForm extends ActionForm {

  private Long objectId;
  private String securityType;
  private String instanceId;
  /**
   * Starts as FALSE rather than null, so getReadOnly returns FALSE when the setter is never
   * called.
   */
  private Boolean readOnly = Boolean.FALSE;
  /**
   * Holds the encoded grid changes, for example 2:1:groups:7|1:0:users:jo, and stays null when
   * nothing was posted.
   */
  private String updates;
  private boolean doesInherit;
  private boolean wasCleared;

  public Long getObjectId() {
    return objectId;
  }

  public void setObjectId(Long objectId) {
    this.objectId = objectId;
  }

  public String getSecurityType() {
    return securityType;
  }

  public void setSecurityType(String securityType) {
    this.securityType = securityType;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public Boolean getReadOnly() {
    return readOnly;
  }

  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  public String getUpdates() {
    return updates;
  }

  public void setUpdates(String updates) {
    this.updates = updates;
  }

  public boolean getDoesInherit() {
    return doesInherit;
  }

  public void setDoesInherit(boolean doesInherit) {
    this.doesInherit = doesInherit;
  }

  public boolean getWasCleared() {
    return wasCleared;
  }

  public void setWasCleared(boolean wasCleared) {
    this.wasCleared = wasCleared;
  }
}
