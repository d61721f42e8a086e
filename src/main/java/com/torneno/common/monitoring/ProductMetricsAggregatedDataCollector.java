package com.torneno.common.monitoring;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Counts how often each product feature is used, by metric key.
 */
public final class ProductMetricsAggregatedDataCollector {
  private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);
  private static final ConcurrentMap<String, AtomicLong> COUNTS = new ConcurrentHashMap<String, AtomicLong>();

  private ProductMetricsAggregatedDataCollector() {
  }

  public static void recordData(String key) {
    // computeIfAbsent creates at most one counter per key, even when first calls race. A null key
    // throws NullPointerException.
    long n = COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
    // The guard skips building the message when debug logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("product metric " + key + " = " + n);
    }
  }
}
