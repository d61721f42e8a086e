/*
 * Declares operations for rule execution metrics: record one metric, list executions capped at
 * maxResults, run a query returning a typed subset, and report a count.
 */
package com.torneno.rules.xray;

import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;

import java.util.List;

/**
 * Service for Appian Xray, specializing in rule metric.
 */
public interface RuleExecutionXrayService {

  public void recordExecution(RuleExecutionMetric metric);

  public List<RuleExecutionMetric> getRuleExecutions(int maxResults);

  public TypedValueDataSubset query(Query query);

  public long getCount();

}
