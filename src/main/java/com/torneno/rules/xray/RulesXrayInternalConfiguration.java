/*
 * Reads the rules xray settings under the conf.rules.xray.internal prefix: how long execution
 * metrics are kept before deletion, and how often buffered metrics are flushed. Both values are
 * returned in milliseconds.
 */
package com.torneno.rules.xray;

import com.torneno.common.config.AbstractConfiguration;
import com.atlassian.core.util.DateUtils;

import java.util.concurrent.TimeUnit;

public class RulesXrayInternalConfiguration extends AbstractConfiguration {

  public RulesXrayInternalConfiguration() {
    super("conf.rules.xray.internal");
  }

  public long getRuleExecutionXrayHorizonMs() {
    // Falls back to 30 days in milliseconds when RULE_PERF_HORIZON is not set.
    return getDuration("RULE_PERF_HORIZON", DateUtils.Duration.DAY, TimeUnit.DAYS.toMillis(30L));
  }

  public long getFlushIntervalMs() {
    // Falls back to 10 seconds in milliseconds when RULE_PERF_FLUSH_INTERVAL is not set.
    return getDuration("RULE_PERF_FLUSH_INTERVAL", DateUtils.Duration.SECOND, TimeUnit.SECONDS.toMillis(10L));
  }
}
