package com.torneno.suite.cfg;

import com.torneno.common.config.AbstractConfiguration;

/**
 * Switches for features that are off unless a setting turns them on.
 */
public class FeatureToggleConfiguration extends AbstractConfiguration {

  public FeatureToggleConfiguration() {
    super("conf.featuretoggle");
  }

  /**
   * Whether the engineering features (such as editing system applications) may be used at all.
   */
  public boolean enableAppianEngineeringFeatures() {
    return getBoolean("ENGINEERING_FEATURES_ENABLED", false);
  }

  /**
   * Whether editing system applications is on until an administrator sets it.
   */
  public boolean isSystemAppsEditingEnabledByDefault() {
    return getBoolean("SYSTEM_APPS_EDITING_ENABLED_BY_DEFAULT", false);
  }
}
