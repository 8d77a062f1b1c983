// Stand-in for the host platform's cache factory: one per JVM, one Cache per cache name.
package com.torneno.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppianCacheFactory {
    private static final AppianCacheFactory INSTANCE = new AppianCacheFactory();

    private final ConcurrentMap<String, Cache> caches = new ConcurrentHashMap<>();

    private AppianCacheFactory() {}

    public static AppianCacheFactory getInstance() {
        return INSTANCE;
    }

    public Cache getCache(CacheAttributes attributes) {
        return caches.computeIfAbsent(attributes.getCacheName(), name -> new Cache(attributes));
    }
}
