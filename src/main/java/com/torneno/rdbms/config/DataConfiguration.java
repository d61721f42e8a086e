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
    return StringUtils.isNotBlank(getPrimaryDataSourceUrl());
  }

  public String getPrimaryDataSourceUrl() {
    return getString("PRIMARY_DATA_SOURCE_URL", null);
  }

  public String getPrimaryDataSourceUsername() {
    return getString("PRIMARY_DATA_SOURCE_USERNAME", "");
  }

  public String getPrimaryDataSourcePassword() {
    return getString("PRIMARY_DATA_SOURCE_PASSWORD", "");
  }
}
