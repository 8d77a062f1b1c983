// Stand-in for the host platform's cache settings.
package com.torneno.cache;

public final class CacheAttributes {

    public enum CacheDistributionMode {
        FULLY_DISTRIBUTED
    }

    private final String cacheName;
    private final int maxEntries;
    // Kept as given; the stand-in cache runs on one node, so nothing is distributed.
    private final CacheDistributionMode cacheDistributionMode;
    private final long maxMemoryIdleTimeSeconds;

    CacheAttributes(String cacheName, int maxEntries, CacheDistributionMode cacheDistributionMode,
                    long maxMemoryIdleTimeSeconds) {
        this.cacheName = cacheName;
        this.maxEntries = maxEntries;
        this.cacheDistributionMode = cacheDistributionMode;
        this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
    }

    public String getCacheName() {
        return cacheName;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public long getMaxMemoryIdleTimeSeconds() {
        return maxMemoryIdleTimeSeconds;
    }
}
