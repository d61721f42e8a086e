package com.torneno.asi.components.securityManager.config;

import java.util.Map;

/**
 * The settings of one security type: its roles in grid column order, the bits of the security
 * vector that give each role to all users, and the bits that mean "inherits from the parent".
 */
public class SecurityManagerConfiguration {

  private final SecurityRole[] roles;
  private final Mask allUsersMask;
  private final int inheritanceMaskValue;

  SecurityManagerConfiguration(SecurityRole[] roles, Map<Long, Integer> allUsersBits, int inheritanceMaskValue) {
    this.roles = roles;
    this.allUsersMask = new Mask(allUsersBits);
    this.inheritanceMaskValue = inheritanceMaskValue;
  }

  public SecurityRole[] getRoles() {
    return roles.clone();
  }

  public Mask getAllUsersMask() {
    return allUsersMask;
  }

  public int getInheritanceMaskValue() {
    return inheritanceMaskValue;
  }

  /** Security vector bits per role id. */
  public static class Mask {
    private final Map<Long, Integer> bits;

    Mask(Map<Long, Integer> bits) {
      this.bits = bits;
    }

    /** The bits of the role with the given id; 0 when the role has none. */
    public Integer getMappingValue(Object roleId) {
      Integer value = roleId == null ? null : bits.get(Long.valueOf(roleId.toString()));
      return value == null ? Integer.valueOf(0) : value;
    }
  }
}
