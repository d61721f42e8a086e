package com.torneno.suiteapi.content;

import java.io.Serializable;

/**
 * What the calling user may do with a content item.
 */
public class ContentRoleSet implements Serializable {
  private static final long serialVersionUID = 1L;

  private final boolean canView;
  private final boolean canEdit;

  public ContentRoleSet(boolean canView, boolean canEdit) {
    this.canView = canView;
    this.canEdit = canEdit;
  }

  public boolean getCanView() {
    return canView;
  }

  public boolean getCanEdit() {
    return canEdit;
  }
}
