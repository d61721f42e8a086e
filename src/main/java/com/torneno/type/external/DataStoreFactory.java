package com.torneno.type.external;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedDataStoreConfigSecurityResolver;
import com.torneno.type.util.DatatypeUtils;

/**
 * Opens data stores over the primary data source that {@link DataConfiguration} names.
 */
public class DataStoreFactory {

  /**
   * A new connection to the primary data source for a config the user may view.
   *
   * @throws AppianException a PrivilegeException when the user may not view the config,
   *           RDBMS_PRIMARY_DATA_SOURCE_NOT_CONFIGURED when no primary data source is set
   */
  public DataStore getDataStore(PersistedDataStoreConfig config, PersistedDataStoreConfigSecurityResolver securityResolver)
      throws AppianException {
    securityResolver.assertCanView(config);
    DataConfiguration dc = ConfigurationFactory.getConfiguration(DataConfiguration.class);
    if (!dc.isPrimaryDataSourceConfigured()) {
      throw new AppianException(ErrorCode.RDBMS_PRIMARY_DATA_SOURCE_NOT_CONFIGURED);
    }
    try {
      Connection conn = DriverManager.getConnection(dc.getPrimaryDataSourceUrl(), dc.getPrimaryDataSourceUsername(),
          dc.getPrimaryDataSourcePassword());
      return new JdbcDataStore(conn, DatatypeUtils.getAdministratorTypeService());
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot connect to the primary data source", e);
    }
  }
}
