// Stand-in for the host platform's product metrics collector: counts each key in memory and logs it.
package com.torneno.common.monitoring;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public final class ProductMetricsAggregatedDataCollector {

    private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);
    private static final ConcurrentMap<String, AtomicLong> COUNTS = new ConcurrentHashMap<>();

    private ProductMetricsAggregatedDataCollector() {}

    public static void recordData(String key) {
        long count = COUNTS.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
        LOG.info("metric " + key + " = " + count);
    }
}
