package com.torneno.suiteapi.content;

import com.torneno.suiteapi.common.RoleMap;

/**
 * The role map of a content item ("administrators", "authors", "readers" ...), which may also be
 * public (every user may view the item).
 */
public class ContentRoleMap extends RoleMap {
  private static final long serialVersionUID = 1L;

  private boolean publicContent;

  public void setPublic(boolean publicContent) {
    this.publicContent = publicContent;
  }
}
