package com.torneno.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the platform's config objects, found by their name or by their class.
 */
public final class ConfigObjectRepository {

  private static final Map<String, ConfigObject> BY_NAME = new ConcurrentHashMap<String, ConfigObject>();
  private static final Map<Class<?>, ConfigObject> BY_CLASS = new ConcurrentHashMap<Class<?>, ConfigObject>();

  private ConfigObjectRepository() {
  }

  /** Registers a config object under its name and its class, replacing an earlier one. */
  public static void register(String name, ConfigObject configObject) {
    BY_NAME.put(name, configObject);
    BY_CLASS.put(configObject.getClass(), configObject);
  }

  /** The config object registered under the name, or null. */
  public static ConfigObject getConfigObject(String name) {
    return BY_NAME.get(name);
  }

  /** The config object of the class (or of a subclass of it), or null. */
  public static <T extends ConfigObject> T getConfigObject(Class<T> clazz) {
    ConfigObject found = BY_CLASS.get(clazz);
    if (found == null) {
      for (ConfigObject candidate : BY_CLASS.values()) {
        if (clazz.isInstance(candidate)) {
          found = candidate;
          break;
        }
      }
    }
    return clazz.cast(found);
  }
}
