package com.torneno.asi.components.securityManager.grid;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.MappedSecurityEntry;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfig;
import com.torneno.asi.components.securityManager.config.SecurityManagerConfiguration;
import com.torneno.asi.components.securityManager.config.SecurityRole;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.RoleMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;

/**
 * Supplies the security grid: the rows of an object's role map, and the parent row that stands
 * for all users. Subclasses say where the role map comes from.
 */
public abstract class SecurityManagerData {

  /** The grid rows (MappedSecurityEntry) for the form's object and security type. */
  public abstract Object[] getList(ServiceContext sc, ActionForm actionForm) throws WebComponentException;

  /** The parent row (a MappedSecurityEntry), or null. */
  public abstract Object getParent(ServiceContext sc, ActionForm actionForm) throws WebComponentException;

  /**
   * One row per actor holding any configured role of the security type, with the ids of the
   * roles it holds, in the configured role order.
   */
  protected MappedSecurityEntry[] getRowData(RoleMap rm, String securityType, boolean inherited) {
    Map<String, MappedSecurityEntry> rows = new LinkedHashMap<String, MappedSecurityEntry>();
    for (SecurityRole role : getConfiguration(securityType).getRoles()) {
      Object actorsByType = rm.get(role.getName());
      if (!(actorsByType instanceof Map)) {
        continue;
      }
      for (Map.Entry<?, ?> e : ((Map<?, ?>) actorsByType).entrySet()) {
        Object[] actors = (Object[]) e.getValue();
        if (actors == null) {
          continue;
        }
        String actorType = String.valueOf(e.getKey());
        for (Object actor : actors) {
          String key = actorType + ":" + actor;
          MappedSecurityEntry row = rows.get(key);
          if (row == null) {
            row = new MappedSecurityEntry(actorType, actor, inherited);
            rows.put(key, row);
          }
          row.getRoleColumns().add(role.getId());
        }
      }
    }
    return rows.values().toArray(new MappedSecurityEntry[rows.size()]);
  }

  /**
   * The all-users row: the roles whose all-users bits are all set in the security vector. Null
   * when there is no role map.
   */
  protected MappedSecurityEntry getParentEntry(RoleMap rm, String securityType, boolean inherited) {
    if (rm == null) {
      return null;
    }
    SecurityManagerConfiguration smc = getConfiguration(securityType);
    int vector = rm.getSecurity() == null ? 0 : rm.getSecurity().intValue();
    MappedSecurityEntry parent = new MappedSecurityEntry(MappedSecurityEntry.ALL_USERS, null, inherited);
    for (SecurityRole role : smc.getRoles()) {
      int mask = smc.getAllUsersMask().getMappingValue(role.getId()).intValue();
      if (mask != 0 && (vector & mask) == mask) {
        parent.getRoleColumns().add(role.getId());
      }
    }
    return parent;
  }

  private static SecurityManagerConfiguration getConfiguration(String securityType) {
    return ConfigObjectRepository.getConfigObject(SecurityManagerConfig.class).getSecurityConfiguration(securityType);
  }
}
