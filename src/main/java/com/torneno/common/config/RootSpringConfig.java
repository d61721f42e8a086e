/*
 * Declares the root context's beans. Most are built with new; the feature toggles come from
 * ConfigurationFactory. The imported metrics config adds its own beans.
 */
package com.torneno.common.config;

import com.torneno.ix.analysis.SearchServerIaRelationshipsVerifier;
import com.torneno.rules.xray.RulesXraySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The Spring root context of the web application: the rule execution metrics beans and what they
 * and the callers of {@link ApplicationContextHolder} need.
 */
@Configuration
@Import(RulesXraySpringConfig.class)
public class RootSpringConfig {

  @Bean
  public ApplicationContextHolder applicationContextHolder() {
    // Spring calls setApplicationContext on this bean, which fills the holder's static field.
    return new ApplicationContextHolder();
  }

  @Bean
  public FeatureToggleConfiguration featureToggleConfiguration() {
    // Spring registers the object ConfigurationFactory returns; it does not build that object
    // itself.
    return ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
  }

  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider();
  }

  @Bean
  public SecurityContextProvider securityContextProvider() {
    return new SecurityContextProvider();
  }

  /**
   * Spring constructs this verifier here; the constructor takes no arguments.
   */
  @Bean
  public SearchServerIaRelationshipsVerifier searchServerIaRelationshipsVerifier() {
    return new SearchServerIaRelationshipsVerifier();
  }
}
