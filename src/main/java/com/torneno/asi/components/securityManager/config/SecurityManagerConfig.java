package com.torneno.asi.components.securityManager.config;

import com.torneno.common.config.ConfigObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * The security manager's settings per security type, read from the resource
 * security-manager-config.properties beside this class. For a type T:
 * <pre>
 * T.roles=id:roleName,...        the roles, in grid column order
 * T.allUsersMask=id:bits,...     the security vector bits that give a role to all users
 * T.inheritanceMask=bits         the bits that are all set when the object inherits
 * T.data.V=class                 the grid data class (a SecurityManagerData) of the view V
 * T.helper=class                 the grid's SecurityHelper (optional)
 * </pre>
 */
public class SecurityManagerConfig extends ConfigObject {

  static final String RESOURCE = "security-manager-config.properties";
  private static final String ROLES = ".roles";

  private final Map<String, SecurityManagerConfiguration> configurations = new HashMap<String, SecurityManagerConfiguration>();

  @Override
  public void finish() throws Exception {
    Properties p = new Properties();
    InputStream in = SecurityManagerConfig.class.getResourceAsStream(RESOURCE);
    if (in == null) {
      throw new IOException("Missing resource " + RESOURCE);
    }
    try {
      p.load(in);
    } finally {
      in.close();
    }
    for (String key : p.stringPropertyNames()) {
      if (!key.endsWith(ROLES)) {
        continue;
      }
      String type = key.substring(0, key.length() - ROLES.length());
      List<SecurityRole> roles = new ArrayList<SecurityRole>();
      for (Map.Entry<Long, String> e : pairs(p.getProperty(key)).entrySet()) {
        roles.add(new SecurityRole(e.getKey(), e.getValue()));
      }
      Map<Long, Integer> allUsers = new HashMap<Long, Integer>();
      for (Map.Entry<Long, String> e : pairs(p.getProperty(type + ".allUsersMask", "")).entrySet()) {
        allUsers.put(e.getKey(), Integer.valueOf(e.getValue()));
      }
      int inheritance = Integer.parseInt(p.getProperty(type + ".inheritanceMask", "0").trim());
      Map<String, String> data = new HashMap<String, String>();
      String dataPrefix = type + ".data.";
      for (String dataKey : p.stringPropertyNames()) {
        if (dataKey.startsWith(dataPrefix)) {
          data.put(dataKey.substring(dataPrefix.length()), p.getProperty(dataKey).trim());
        }
      }
      configurations.put(type, new SecurityManagerConfiguration(roles.toArray(new SecurityRole[0]), allUsers, inheritance,
          data, StringUtils.trimToNull(p.getProperty(type + ".helper"))));
    }
  }

  /** The settings of the security type, or null for an unknown type. */
  public SecurityManagerConfiguration getSecurityConfiguration(String securityType) {
    return configurations.get(securityType);
  }

  /** "1:a, 2:b" as {1=a, 2=b}, in order. */
  private static Map<Long, String> pairs(String list) {
    Map<Long, String> pairs = new LinkedHashMap<Long, String>();
    for (String item : list.split(",")) {
      int colon = item.indexOf(':');
      if (colon > 0) {
        pairs.put(Long.valueOf(item.substring(0, colon).trim()), item.substring(colon + 1).trim());
      }
    }
    return pairs;
  }
}
