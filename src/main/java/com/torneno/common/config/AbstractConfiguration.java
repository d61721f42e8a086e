package com.torneno.common.config;

import com.atlassian.core.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Settings read from the one settings file on the class path, {@value #SETTINGS_RESOURCE}. A
 * setting's name is the configuration's prefix, a dot and the key; a Java system property of the
 * same name overrides the file.
 */
public abstract class AbstractConfiguration {
  private static final Logger LOG = Logger.getLogger(AbstractConfiguration.class);
  static final String SETTINGS_RESOURCE = "settings.properties";
  private static final Properties SETTINGS = load();
  private static final String UNITS = "dhms";
  private static final long[] UNIT_SECONDS = { 86400L, 3600L, 60L, 1L };
  private static final Pattern DURATION = Pattern.compile("(\\d{1,12})\\s*([" + UNITS + "]?)");

  private final String prefix;

  protected AbstractConfiguration(String prefix) {
    this.prefix = prefix;
  }

  private static Properties load() {
    Properties props = new Properties();
    InputStream in = AbstractConfiguration.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
    if (in == null) {
      LOG.info(SETTINGS_RESOURCE + " not found; using defaults");
      return props;
    }
    try {
      props.load(in);
    } catch (IOException e) {
      LOG.error("Could not read " + SETTINGS_RESOURCE, e);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // nothing to do
      }
    }
    return props;
  }

  /**
   * The trimmed value of the setting, or null when it is not set.
   */
  private String getValue(String key) {
    String name = prefix + "." + key;
    String value = System.getProperty(name, SETTINGS.getProperty(name));
    return StringUtils.isBlank(value) ? null : value.trim();
  }

  protected String getString(String key, String defaultValue) {
    String value = getValue(key);
    return value == null ? defaultValue : value;
  }

  protected boolean getBoolean(String key, boolean defaultValue) {
    String value = getValue(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /**
   * A whole number of the given unit, or of the unit it names (d, h, m or s, as in "12h"),
   * returned in milliseconds. Any other value is logged and the default is used.
   */
  protected long getDuration(String key, DateUtils.Duration unit, long defaultMs) {
    String value = getValue(key);
    if (value == null) {
      return defaultMs;
    }
    Matcher m = DURATION.matcher(value.toLowerCase());
    if (!m.matches()) {
      LOG.warn("Setting " + prefix + "." + key + " is not a duration: " + value + "; using " + defaultMs + " ms");
      return defaultMs;
    }
    long seconds = m.group(2).isEmpty() ? unit.getSeconds() : UNIT_SECONDS[UNITS.indexOf(m.group(2))];
    return Long.parseLong(m.group(1)) * seconds * 1000L;
  }
}
