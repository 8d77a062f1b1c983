// Stand-in for the host platform's builder of cache settings.
package com.torneno.cache;

public class CacheAttributesBuilder {
    private String cacheName;
    private int maxEntries;
    private CacheAttributes.CacheDistributionMode cacheDistributionMode;
    private long maxMemoryIdleTimeSeconds;

    public CacheAttributesBuilder setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public CacheAttributesBuilder setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        return this;
    }

    public CacheAttributesBuilder setCacheDistributionMode(CacheAttributes.CacheDistributionMode cacheDistributionMode) {
        this.cacheDistributionMode = cacheDistributionMode;
        return this;
    }

    public CacheAttributesBuilder setMaxMemoryIdleTimeSeconds(long maxMemoryIdleTimeSeconds) {
        this.maxMemoryIdleTimeSeconds = maxMemoryIdleTimeSeconds;
        return this;
    }

    public CacheAttributes createCacheAttributes() {
        return new CacheAttributes(cacheName, maxEntries, cacheDistributionMode, maxMemoryIdleTimeSeconds);
    }
}
