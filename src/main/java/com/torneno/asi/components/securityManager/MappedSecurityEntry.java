package com.torneno.asi.components.securityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of the security grid: an actor (a user, a group, or all users) and the ids of the roles
 * it holds, one per grid column. Inherited rows come from the parent and are shown read-only.
 */
public class MappedSecurityEntry {

  /** The actor type of the row that stands for all users. */
  public static final String ALL_USERS = "allUsers";

  private final String actorType;
  private final Object actorId;
  private final boolean inherited;
  private List<Long> roleColumns = new ArrayList<Long>();

  public MappedSecurityEntry(String actorType, Object actorId, boolean inherited) {
    this.actorType = actorType;
    this.actorId = actorId;
    this.inherited = inherited;
  }

  public String getActorType() {
    return actorType;
  }

  public Object getActorId() {
    return actorId;
  }

  public boolean isInherited() {
    return inherited;
  }

  /** The role ids held, as a live list. */
  public List<Long> getRoleColumns() {
    return roleColumns;
  }

  public void setRoleColumns(Long[] roleColumns) {
    this.roleColumns = new ArrayList<Long>(Arrays.asList(roleColumns));
  }
}
