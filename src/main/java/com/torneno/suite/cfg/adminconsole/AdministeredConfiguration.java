package com.torneno.suite.cfg.adminconsole;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.adminconsole.property.AdministeredConfigurationProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The values an administrator has set for the properties of one namespace, kept across restarts
 * in the settings file that SuiteConfiguration names, as {@code namespace.property=value}.
 * Configurations of the same namespace share their values; a property without a set value has its
 * default.
 */
public class AdministeredConfiguration {
  private static final Logger LOG = Logger.getLogger(AdministeredConfiguration.class);
  private static final Object LOCK = new Object();
  private static File loadedFile;
  private static Properties values;

  private final String namespace;
  private final Map<String, AdministeredConfigurationProperty<?>> properties = new HashMap<String, AdministeredConfigurationProperty<?>>();

  public AdministeredConfiguration(String namespace) {
    this.namespace = namespace;
  }

  /**
   * Asks that a value be kept whole, never split into a list at commas. The settings file keeps
   * each value whole, so this holds already.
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
    return values(settingsFile()).getProperty(namespace + "." + propertyName) != null;
  }

  /**
   * The set value, read as the type of the property's default (Boolean or String).
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(AdministeredConfigurationProperty<T> property) {
    String text = values(settingsFile()).getProperty(namespace + "." + property.getName());
    if (text == null) {
      return property.getDefaultValue();
    }
    return (T) (property.getDefaultValue() instanceof Boolean ? Boolean.valueOf(text) : text);
  }

  public <T> void setValueAsAdministrator(AdministeredConfigurationProperty<T> property, T value) {
    get(property).validate(value);
    File file = settingsFile();
    synchronized (LOCK) {
      Properties props = values(file);
      props.setProperty(namespace + "." + property.getName(), String.valueOf(value));
      file.getAbsoluteFile().getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        props.store(out, "Values set by administrators in the admin console");
      } catch (IOException e) {
        throw new IllegalStateException("Cannot write " + file, e);
      }
    }
  }

  // Looked up outside LOCK: ConfigurationFactory holds its own lock while configurations are made.
  private static File settingsFile() {
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getAdminConsoleSettingsFile();
  }

  /**
   * The values of the settings file, read again when the setting names another file.
   */
  private static Properties values(File file) {
    synchronized (LOCK) {
      if (!file.equals(loadedFile)) {
        Properties props = new Properties();
        if (file.isFile()) {
          try (InputStream in = new FileInputStream(file)) {
            props.load(in);
          } catch (IOException e) {
            LOG.error("Cannot read " + file + "; using default values", e);
          }
        }
        loadedFile = file;
        values = props;
      }
      return values;
    }
  }
}
