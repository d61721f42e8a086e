/*
 * Holds one admin-console boolean, enableSysAppsEditing, under its own namespace and exposes it
 * through static helpers. The effective setting needs both the engineering feature toggle and the
 * stored property, unless a test override replaces both. Changing the setting writes the property
 * and moves the system rule roots, and does so only when the requested value differs from the
 * effective one.
 */
package com.torneno.rules.util;

import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.adminconsole.AdminConsoleConfiguration;
import com.torneno.suite.cfg.adminconsole.AdministeredConfiguration;
import com.torneno.suite.cfg.adminconsole.property.AdministeredConfigurationProperty;
import com.google.common.annotations.VisibleForTesting;

import org.apache.log4j.Logger;

public class AppianEngineeringConfiguration implements AdminConsoleConfiguration {

  private static final Logger LOG = Logger.getLogger(AppianEngineeringConfiguration.class.getName());
  private static final String NAMESPACE = "appian.feature.engineering";

  /**
   * Static test switches shared by every caller in the JVM; while overrideMode is true,
   * overrideModeValue alone decides the result.
   */
  private static boolean overrideMode = false;
  private static boolean overrideModeValue = false;

  public static boolean isSystemAppsEditingEnabled() {
    // Without the override both checks must hold: with the feature toggle off the result is false
    // even if the stored property is true.
    return overrideMode ? overrideModeValue
        : ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class).enableAppianEngineeringFeatures()
            && ConfigurationFactory.getConfiguration(AppianEngineeringConfiguration.class).getSystemAppsEditing();
  }
  public static void setSystemAppsEditingEnabled(boolean enabled_) {
    // The request is compared against the effective value, so with the toggle off a request for
    // false does nothing, while a request for true still stores the property and moves the roots.
    if(enabled_ != isSystemAppsEditingEnabled()) {
      // Update stored config
      ConfigurationFactory.getConfiguration(AppianEngineeringConfiguration.class).setSystemAppsEditing(enabled_);

      // Move System Rules Root
      SystemRulesHelper.moveSystemRulesRoots(enabled_);
    }
  }

  @VisibleForTesting
  public static void activateSystemAppsEditingOverrideModeForTests(boolean mode_) {
    overrideMode = mode_;
  }
  @VisibleForTesting
  public static void setSystemAppsEditingOverrideValue(boolean value_) {
    overrideModeValue = value_;
  }

  //Value of whether Engineering users can edit system applications
  private final AdministeredConfigurationProperty<Boolean> EnableSystemAppsEditing = new AdministeredConfigurationProperty<Boolean>("enableSysAppsEditing", false, null);

  private final AdministeredConfiguration config;

  public AppianEngineeringConfiguration() {
    config = generateConfiguration();
  }

  private AdministeredConfiguration generateConfiguration( ) {
    AdministeredConfiguration config = new AdministeredConfiguration(NAMESPACE).disableListDelimiter().addProperty(EnableSystemAppsEditing);

    //If our property has yet to be configured, and the featureToggle is set, set the default to true
    boolean defaultEnabled = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class).isSystemAppsEditingEnabledByDefault();
    // The seed is written only when the default toggle is on and the property was never
    // configured, so an explicitly stored false is kept; isConfigured is evaluated through
    // runAsAdmin.
    if (defaultEnabled && !SpringSecurityContextHelper.runAsAdmin(() -> config.isConfigured(EnableSystemAppsEditing.getName()))) {
      config.get(EnableSystemAppsEditing).setValueAsAdministrator(defaultEnabled);
    }

    return config;
  }

  @Override
  public AdministeredConfiguration getAdministeredConfiguration() {
    return config;
  }

  private boolean getSystemAppsEditing() {
    return config.getValue(EnableSystemAppsEditing);
  }

  private void setSystemAppsEditing(boolean enabled_) {
    config.setValueAsAdministrator(EnableSystemAppsEditing, enabled_);
  }
}
