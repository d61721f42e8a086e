/*
 * Exercises the rule execution xray service inside a full Spring context. Metrics are recorded,
 * flushed to storage, then read back three ways: by count, as a newest-first list and by a
 * filtered, sorted, paged query. The flush interval and retention horizon come from system
 * properties, so they must be set before start builds the context. Each test starts its own
 * context, and stop closes it and clears the horizon.
 */
package com.torneno.rules.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.common.config.RootSpringConfig;
import com.torneno.common.query.Criteria;
import com.torneno.common.query.FilterOperator;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RuleExecutionXrayServiceTest {
  /**
   * Set to "1" for the whole class so recorded metrics are persisted well within the polling wait.
   */
  private static final String FLUSH = "conf.rules.xray.internal.RULE_PERF_FLUSH_INTERVAL";
  /**
   * Only the horizon test sets this; stop clears it so later tests run with the default.
   */
  private static final String HORIZON = "conf.rules.xray.internal.RULE_PERF_HORIZON";

  private AnnotationConfigApplicationContext context;
  private RuleExecutionXrayService xray;
  /**
   * Metrics in recording order, used as the expected values.
   */
  private final List<RuleExecutionMetric> recorded = new ArrayList<RuleExecutionMetric>();

  @BeforeClass
  public static void shortFlushInterval() {
    System.setProperty(FLUSH, "1");
  }

  @AfterClass
  public static void clearFlushInterval() {
    System.clearProperty(FLUSH);
  }

  @After
  public void stop() {
    System.clearProperty(HORIZON);
    if (context != null) {
      context.close();
    }
  }

  private void start() {
    // A new context per test, so properties set before this call take effect.
    context = new AnnotationConfigApplicationContext(RootSpringConfig.class);
    xray = context.getBean(RuleExecutionXrayService.class);
  }

  /** Records executions of rules a, b, b, one second apart, and waits until getCount sees them persisted. */
  private void recordThree() throws InterruptedException {
    // Times start ten seconds back and step one second per metric, so a, b and the second b have
    // distinct, increasing timestamps.
    long time = System.currentTimeMillis() - 10000;
    for (String name : new String[] { "a", "b", "b" }) {
      RuleExecutionMetric metric = new RuleExecutionMetric("uuid-" + name, name, "administrator", time += 1000, 7);
      recorded.add(metric);
      xray.recordExecution(metric);
    }
    awaitCount(3);
  }

  /**
   * Polls every 50 ms for up to five seconds, then asserts, so a flush that never happens fails
   * with the last count seen.
   */
  private void awaitCount(long n) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (xray.getCount() != n && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertEquals(n, xray.getCount());
  }

  @Test
  public void recordedMetricsArePersistedAfterTheFlushAndListedNewestFirst() throws Exception {
    start();
    recordThree();
    List<RuleExecutionMetric> newest = xray.getRuleExecutions(2);
    assertEquals(2, newest.size());
    // Newest first: the second b, recorded at index 2, then the first b at index 1.
    assertEquals(recorded.get(2).getId(), newest.get(0).getId());
    assertEquals(recorded.get(1).getId(), newest.get(1).getId());
  }

  @Test
  public void queryByRuleNameReturnsDictionariesWithIdsAndTotalCount() throws Exception {
    start();
    recordThree();
    Criteria byName = new Criteria(Arrays.asList(
        new Criteria.Filter("name", FilterOperator.EQUALS, new TypedValue(AppianTypeLong.STRING, "b"))));
    TypedValueDataSubset page = xray.query(TypedValueQuery.builder().criteria(byName).page(0, 1)
        .sortBy(Arrays.asList(new SortInfo("timestamp", true))).build());

    // Both b executions match the filter, so the total is 2 though the page holds one.
    assertEquals(2, page.getTotalCount());
    // Under the timestamp sort, the one-item first page holds the older b, recorded at index 1.
    assertEquals(Arrays.asList(recorded.get(1).asDictionaryTypedValue()), page.getData());
    // Identifiers are the metric ids wrapped as STRING typed values.
    assertEquals(Arrays.asList(new TypedValue(AppianTypeLong.STRING, recorded.get(1).getId())), page.getIdentifiers());
  }

  @Test(expected = NullPointerException.class)
  public void recordingNullIsRefused() {
    start();
    xray.recordExecution(null);
  }

  @Test
  public void metricsOlderThanTheHorizonAreGone() throws Exception {
    System.setProperty(HORIZON, "2s");
    start();
    recordThree();
    // Waits just past the two-second horizon before expecting every metric gone.
    Thread.sleep(2100);
    assertEquals(0, xray.getCount());
    assertTrue(xray.getRuleExecutions(10).isEmpty());
  }
}
