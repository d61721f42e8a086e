package com.torneno.asi.components.securityManager.config;

/**
 * A role of a security type: its id (the grid column) and its name, the key of the role in a
 * role map (such as "readers").
 */
public class SecurityRole {

  private final Long id;
  private final String name;

  public SecurityRole(Long id, String name) {
    this.id = id;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
