package com.torneno.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * Holds the platform's config objects, found by their name or by their class.
 */
public final class ConfigObjectRepository {

  /** The config objects of the platform, in start order: one "name=class" a line. */
  static final String RESOURCE = "config-objects.properties";

  private static final Map<String, ConfigObject> BY_NAME = new ConcurrentHashMap<String, ConfigObject>();
  private static final Map<Class<?>, ConfigObject> BY_CLASS = new ConcurrentHashMap<Class<?>, ConfigObject>();

  private ConfigObjectRepository() {
  }

  /**
   * Creates the config objects that {@value #RESOURCE} names and registers each by its name and
   * class, then calls finish() on each in the order listed. Web config objects need the servlet
   * context set before.
   */
  public static void loadAll() throws Exception {
    List<ConfigObject> loaded = new ArrayList<ConfigObject>();
    InputStream in = ConfigObjectRepository.class.getClassLoader().getResourceAsStream(RESOURCE);
    if (in == null) {
      throw new IOException("Missing resource " + RESOURCE);
    }
    try {
      for (String line : IOUtils.readLines(in, StandardCharsets.UTF_8)) {
        int eq = line.indexOf('=');
        if (line.trim().startsWith("#") || eq < 0) {
          continue;
        }
        ConfigObject configObject = (ConfigObject) Class.forName(line.substring(eq + 1).trim()).getDeclaredConstructor().newInstance();
        register(line.substring(0, eq).trim(), configObject);
        loaded.add(configObject);
      }
    } finally {
      in.close();
    }
    for (ConfigObject configObject : loaded) {
      configObject.finish();
    }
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
