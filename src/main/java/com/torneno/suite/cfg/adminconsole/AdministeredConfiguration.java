package com.torneno.suite.cfg.adminconsole;

import com.torneno.suite.cfg.adminconsole.property.AdministeredConfigurationProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values an administrator has set for the properties of one namespace. Configurations of the
 * same namespace share their values; a property without a set value has its default. Values are
 * held in memory for the life of the process.
 */
public class AdministeredConfiguration {
  private static final Map<String, Map<String, Object>> VALUES = new ConcurrentHashMap<String, Map<String, Object>>();

  private final String namespace;
  private final Map<String, AdministeredConfigurationProperty<?>> properties = new HashMap<String, AdministeredConfigurationProperty<?>>();

  public AdministeredConfiguration(String namespace) {
    this.namespace = namespace;
    VALUES.putIfAbsent(namespace, new ConcurrentHashMap<String, Object>());
  }

  /**
   * Asks that a value be kept whole, never split into a list at commas. Values are held as the
   * typed objects set, which are never split, so this holds already.
   */
  public AdministeredConfiguration disableListDelimiter() {
    return this;
  }

  public AdministeredConfiguration addProperty(AdministeredConfigurationProperty<?> property) {
    properties.put(property.getName(), property);
    property.setConfiguration(this);
    return this;
  }

  /**
   * The property of this configuration with the given property's name.
   */
  @SuppressWarnings("unchecked")
  public <T> AdministeredConfigurationProperty<T> get(AdministeredConfigurationProperty<T> property) {
    AdministeredConfigurationProperty<T> p = (AdministeredConfigurationProperty<T>) properties.get(property.getName());
    if (p == null) {
      throw new IllegalArgumentException("No property " + property.getName() + " in " + namespace);
    }
    return p;
  }

  /**
   * Whether an administrator has set a value for the named property.
   */
  public boolean isConfigured(String propertyName) {
    return VALUES.get(namespace).containsKey(propertyName);
  }

  @SuppressWarnings("unchecked")
  public <T> T getValue(AdministeredConfigurationProperty<T> property) {
    Object value = VALUES.get(namespace).get(property.getName());
    return value == null ? property.getDefaultValue() : (T) value;
  }

  public <T> void setValueAsAdministrator(AdministeredConfigurationProperty<T> property, T value) {
    get(property).validate(value);
    VALUES.get(namespace).put(property.getName(), value);
  }
}
