package com.torneno.security.authz;

/**
 * The system roles and the ids of the groups that hold them. The personalization engine creates
 * these groups with these ids.
 */
public enum SystemRole {
  DESIGNER(2L);

  private final Long groupId;

  SystemRole(Long groupId) {
    this.groupId = groupId;
  }

  public Long getGroupId() {
    return groupId;
  }
}
