package com.torneno.suiteapi.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Security of an object: a security bit vector, and per role name a map from actor type (such as
 * "users" or "groups") to the actors holding that role.
 */
public class RoleMap extends HashMap<String, Object> {
  private static final long serialVersionUID = 1L;

  private Integer security = Integer.valueOf(0);

  public Integer getSecurity() {
    return security;
  }

  public void setSecurity(Integer security) {
    this.security = security;
  }

  @SuppressWarnings("unchecked")
  public void setActorsInRole(String role, String actorType, Object[] actors) {
    Object actorsByType = get(role);
    if (!(actorsByType instanceof Map)) {
      actorsByType = new HashMap<String, Object[]>();
      put(role, actorsByType);
    }
    ((Map<String, Object[]>) actorsByType).put(actorType, actors);
  }
}
