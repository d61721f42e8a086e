package com.torneno.suite.cfg.adminconsole;

/**
 * A configuration whose values an administrator sets in the admin console.
 */
public interface AdminConsoleConfiguration {

  AdministeredConfiguration getAdministeredConfiguration();
}
