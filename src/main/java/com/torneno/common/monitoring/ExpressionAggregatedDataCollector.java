package com.torneno.common.monitoring;

import static com.google.common.base.Preconditions.checkNotNull;

import com.torneno.rules.xray.RuleExecutionXrayService;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

/**
 * Collects aggregated data about expression and rule execution from the rule execution metrics.
 */
public class ExpressionAggregatedDataCollector {

  public ExpressionAggregatedDataCollector(SecurityContextProvider securityContextProvider, RuleExecutionXrayService xray,
      FeatureToggleConfiguration featureToggles) {
    checkNotNull(securityContextProvider);
    checkNotNull(xray);
    checkNotNull(featureToggles);
  }
}
