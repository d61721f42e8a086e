package com.torneno.asi.components.securityManager.config;

import com.torneno.asi.components.common.WebComponentException;
import com.torneno.asi.components.securityManager.SecurityHelper;
import com.torneno.asi.components.securityManager.grid.SecurityManagerData;

import java.util.Map;

/**
 * The settings of one security type: its roles in grid column order, the bits of the security
 * vector that give each role to all users, the bits that mean "inherits from the parent", and
 * the classes that supply its grid: a data class per view and a helper.
 */
public class SecurityManagerConfiguration {

  private final SecurityRole[] roles;
  private final Mask allUsersMask;
  private final int inheritanceMaskValue;
  private final Map<String, String> dataClasses;
  private final String helperClass;

  SecurityManagerConfiguration(SecurityRole[] roles, Map<Long, Integer> allUsersBits, int inheritanceMaskValue,
      Map<String, String> dataClasses, String helperClass) {
    this.roles = roles;
    this.allUsersMask = new Mask(allUsersBits);
    this.inheritanceMaskValue = inheritanceMaskValue;
    this.dataClasses = dataClasses;
    this.helperClass = helperClass;
  }

  /** A new grid data object of the class named for the view. */
  public SecurityManagerData newData(String view) throws WebComponentException {
    String className = dataClasses.get(view);
    if (className == null) {
      throw new WebComponentException("No grid data for the view " + view);
    }
    return (SecurityManagerData) newInstance(className);
  }

  /** A new helper, or null when the type names none. New each time: a helper may keep its first request's user. */
  public SecurityHelper newHelper() throws WebComponentException {
    return helperClass == null ? null : (SecurityHelper) newInstance(helperClass);
  }

  private static Object newInstance(String className) throws WebComponentException {
    try {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new WebComponentException("Cannot create " + className + ": " + e);
    }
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
