package com.torneno.suite.cfg;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one shared instance of each configuration class, made with its no-argument constructor
 * on first use.
 */
public final class ConfigurationFactory {
  private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

  private ConfigurationFactory() {
  }

  // Synchronized, not a concurrent map's computeIfAbsent: a configuration's constructor may itself
  // ask for another configuration.
  public static synchronized <T> T getConfiguration(Class<T> configClass) {
    Object config = INSTANCES.get(configClass);
    if (config == null) {
      try {
        config = configClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create configuration " + configClass.getName(), e);
      }
      INSTANCES.put(configClass, config);
    }
    return configClass.cast(config);
  }
}
