package com.torneno.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Reads the text bundles, resources named like classes (e.g. text.java.com.torneno...).
 */
public final class BundleUtils {
  private static final Logger LOG = Logger.getLogger(BundleUtils.class);

  private BundleUtils() {
  }

  /**
   * The bundle for the locale, or for the default locale when none is given.
   */
  public static ResourceBundle getBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale == null ? Locale.getDefault() : locale);
  }

  /**
   * The text of the key, or the key itself when the bundle lacks it.
   */
  public static String getText(ResourceBundle bundle, String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      LOG.warn("No text for " + key + " in " + bundle.getBaseBundleName());
      return key;
    }
  }
}
