package com.torneno.asi.components.securityManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the security grid needs to know about the secured object and its parent.
 */
public interface SecurityHelper {

  /** Extra values for the page, or null. */
  Map getExtraOutputMap(Long id, HttpServletRequest request);

  /** The parent's id, or null. */
  Long getParentId(Long id, HttpServletRequest request);

  /** The parent's name, or null. */
  String getParentName(Long id, HttpServletRequest request);

  /** The object's security vector, or -1 for an invalid id. */
  int getSecurityVector(Long id, HttpServletRequest request);
}
