// Stand-in for the host platform's cache: one node's Guava cache, bounded and evicted as its settings say.
package com.torneno.cache;

import com.google.common.cache.CacheBuilder;

import java.time.Duration;

public class Cache {
    private final com.google.common.cache.Cache<Object, Object> entries;

    Cache(CacheAttributes attributes) {
        this.entries = CacheBuilder.newBuilder()
            .maximumSize(attributes.getMaxEntries())
            .expireAfterAccess(Duration.ofSeconds(attributes.getMaxMemoryIdleTimeSeconds()))
            .build();
    }

    public void fastPut(Object key, Object value) {
        entries.put(key, value);
    }

    public Object get(Object key) {
        return entries.getIfPresent(key);
    }

    public boolean isEmpty() {
        return entries.size() == 0;
    }
}
