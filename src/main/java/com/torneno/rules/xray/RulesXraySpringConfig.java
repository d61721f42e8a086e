/*
 * Spring wiring for rule execution metrics. It builds the configuration, a search-backed CdtRepo
 * on its own index, and the RuleExecutionXrayService that writes to and reads from that
 * repository. It also builds an expression data collector that is handed that service. The
 * retention horizon from configuration becomes the entity TTL, so config feeds both the schema and
 * the flush timing.
 */
package com.torneno.rules.xray;

import com.appian.dl.repo.Entity;
import com.appian.dl.repo.cdt.CdtRepo;
import com.appian.dl.repo.cdt.CdtSchemaBuilder;
import com.appian.dl.repo.es.CdtRepoEsImpl;
import com.appian.es.client.ClientManager;
import com.torneno.common.monitoring.ExpressionAggregatedDataCollector;
import com.torneno.common.persistence.search.AppianSearchSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.type.Datatype;

import javax.inject.Named;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AppianSearchSpringConfig.class)
@ComponentScan(basePackageClasses = RulesXraySpringConfig.class)
public class RulesXraySpringConfig {
  /**
   * A single shard is used for the metrics index.
   */
  private static final int RULES_XRAY_INDEX_NUM_SHARDS = 1;
  private static final String RULES_XRAY_INDEX_KEY = "xray-rule-execution";
  public static final String BEAN_NAME_RULE_EXECUTION_CDT_REPO = "xrayRuleExecutionCdtRepo";

  @Bean
  RulesXrayInternalConfiguration xrayInternalConfiguration() {
    return ConfigurationFactory.getConfiguration(RulesXrayInternalConfiguration.class);
  }

  @Bean
  CdtRepo xrayRuleExecutionCdtRepo(ClientManager clientMgr) {
    return new CdtRepoEsImpl(RULES_XRAY_INDEX_KEY, RULES_XRAY_INDEX_NUM_SHARDS, clientMgr);
  }

  @Bean
  RuleExecutionXrayService ruleExecutionXrayService(@Named(BEAN_NAME_RULE_EXECUTION_CDT_REPO) CdtRepo repo, RulesXrayInternalConfiguration config,
      ServiceContextProvider serviceContextProvider) {
    // The stored entity's TTL is the configured horizon, 30 days by default, so metrics older than
    // that are deleted.
    Entity<Datatype> entity = RuleExecutionXrayServiceImpl.getDatatypeEntity(config.getRuleExecutionXrayHorizonMs());
    // The service receives a supplier built from the raw repository and the entity's schema, not
    // the repository itself, so every read and batch write goes through that supplier.
    return new RuleExecutionXrayServiceImpl(AppianSearchSpringConfig.getRobustMasterNotDiscoveredCdtRepoSupplier(repo,
        CdtSchemaBuilder.schema(entity)), config, serviceContextProvider);
  }

  @Bean
  ExpressionAggregatedDataCollector expressionAggregatedDataCollector(SecurityContextProvider securityContextProvider, FeatureToggleConfiguration ftc,
      RuleExecutionXrayService xray) {
    // The collector is given the xray service, which links expression data collection to the
    // metrics store.
    return new ExpressionAggregatedDataCollector(securityContextProvider, xray, ftc);
  }

  /**
   * Exposes the index key so other code can refer to the same index.
   */
  public static String getRulesXrayIndexKey() {
    return RULES_XRAY_INDEX_KEY;
  }

}
