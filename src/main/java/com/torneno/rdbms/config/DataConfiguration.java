package com.torneno.rdbms.config;

import org.apache.commons.lang.StringUtils;

import com.torneno.common.config.AbstractConfiguration;

/**
 * Settings of the relational data sources.
 */
public class DataConfiguration extends AbstractConfiguration {

  public DataConfiguration() {
    super("conf.data");
  }

  /**
   * True when the JDBC URL of the primary data source is set.
   */
  public boolean isPrimaryDataSourceConfigured() {
    return StringUtils.isNotBlank(getString("PRIMARY_DATA_SOURCE_URL", null));
  }
}
