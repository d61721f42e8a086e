package com.torneno.asi.components.securityManager.actions;

import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.asi.components.securityManager.config.SecurityRole;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.RoleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the actions that save the security grid's changes.
 */
public abstract class SecurityManagerUpdate extends BaseUpdateAction {

  private static final String GROUPS = "groups";

  /**
   * Applies the grid's changes to the role map and returns it (the same object).
   * <ul>
   * <li>wasClear: first every configured role loses all its actors and its all-users bits;</li>
   * <li>updates: changes separated by '|', each <code>roleId:1|0:actorType:actorId</code> to
   * give (1) or take (0) the role; for example <code>2:1:groups:7|1:0:users:jo</code>. The actor
   * type <code>allUsers</code> (empty actor id) sets or clears the role's all-users bits. Group
   * ids are numbers; other actor ids are names. Unknown roles are ignored;</li>
   * <li>doesInherit: sets the inheritance bits, or clears them when false.</li>
   * </ul>
   */
  protected RoleMap updateRoleMap(RoleMap rm, String updates, boolean doesInherit, boolean wasClear,
      SecurityManagerConfiguration smc, ServiceContext sc) {
    int security = rm.getSecurity() == null ? 0 : rm.getSecurity().intValue();
    if (wasClear) {
      for (SecurityRole role : smc.getRoles()) {
        rm.remove(role.getName());
        security &= ~smc.getAllUsersMask().getMappingValue(role.getId()).intValue();
      }
    }
    if (updates != null) {
      for (String update : updates.split("\\|")) {
        String[] parts = update.trim().split(":", 4);
        if (parts.length < 4) {
          continue;
        }
        SecurityRole role = findRole(smc, parts[0].trim());
        if (role == null) {
          continue;
        }
        boolean grant = "1".equals(parts[1].trim());
        String actorType = parts[2].trim();
        if (MappedSecurityEntry.ALL_USERS.equals(actorType)) {
          int mask = smc.getAllUsersMask().getMappingValue(role.getId()).intValue();
          security = grant ? security | mask : security & ~mask;
        } else {
          setActor(rm, role.getName(), actorType, parts[3].trim(), grant);
        }
      }
    }
    int inheritance = smc.getInheritanceMaskValue();
    security = doesInherit ? security | inheritance : security & ~inheritance;
    rm.setSecurity(Integer.valueOf(security));
    return rm;
  }

  private static SecurityRole findRole(SecurityManagerConfiguration smc, String roleId) {
    for (SecurityRole role : smc.getRoles()) {
      if (String.valueOf(role.getId()).equals(roleId)) {
        return role;
      }
    }
    return null;
  }

  /** Adds the actor to, or removes it from, the role's actors of its type. */
  private static void setActor(RoleMap rm, String roleName, String actorType, String actorId, boolean grant) {
    List<Object> actors = new ArrayList<Object>();
    Object actorsByType = rm.get(roleName);
    if (actorsByType instanceof Map && ((Map<?, ?>) actorsByType).get(actorType) != null) {
      for (Object actor : (Object[]) ((Map<?, ?>) actorsByType).get(actorType)) {
        if (!String.valueOf(actor).equals(actorId)) {
          actors.add(actor);
        }
      }
    }
    if (grant) {
      actors.add(GROUPS.equals(actorType) ? (Object) Long.valueOf(actorId) : actorId);
    }
    Object[] array = GROUPS.equals(actorType) ? actors.toArray(new Long[actors.size()]) : actors.toArray(new String[actors.size()]);
    rm.setActorsInRole(roleName, actorType, array);
  }
}
