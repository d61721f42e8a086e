package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;

import java.io.File;

public class SuiteConfiguration extends AbstractConfiguration {

  public SuiteConfiguration() {
    super("conf.suite");
  }

  /**
   * The folder that system applications are exported to and installed from.
   */
  public File getSystemAppPath() {
    return new File(getString("SYSTEM_APP_PATH", "system-apps"));
  }

  /**
   * The file that keeps the values administrators set in the admin console across restarts.
   */
  public File getAdminConsoleSettingsFile() {
    return new File(getString("ADMIN_CONSOLE_SETTINGS_FILE", "data/admin-console.properties"));
  }
}
