package com.torneno.common.persistence.search;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appian.dl.repo.cdt.CdtRepo;
import com.appian.dl.repo.cdt.CdtSchemaBuilder;
import com.appian.es.client.ClientManager;
import com.google.common.base.Supplier;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The beans for repos kept in the search server.
 */
@Configuration
public class AppianSearchSpringConfig {
  private static final Logger LOG = Logger.getLogger(AppianSearchSpringConfig.class);

  @Bean
  public ClientManager clientManager() {
    return new ClientManager();
  }

  /**
   * Hands out the repo once the schema is in place in it. The schema is put in place on the
   * first get; if that fails (the search server may not be reachable yet) the failure is thrown
   * to that caller and the next get tries again.
   */
  public static Supplier<CdtRepo> getRobustMasterNotDiscoveredCdtRepoSupplier(final CdtRepo repo, final CdtSchemaBuilder schema) {
    checkNotNull(repo);
    checkNotNull(schema);
    return new Supplier<CdtRepo>() {
      private volatile boolean schemaReady = false;

      @Override
      public CdtRepo get() {
        if (!schemaReady) {
          synchronized (this) {
            if (!schemaReady) {
              repo.ensureSchema(schema);
              schemaReady = true;
              LOG.debug("Search repo schema in place");
            }
          }
        }
        return repo;
      }
    };
  }
}
