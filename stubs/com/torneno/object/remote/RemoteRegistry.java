// Stand-in for the host platform's registry of remote services, by name.
package com.torneno.object.remote;

import java.util.Map;

public class RemoteRegistry {
    private final Map<String, Object> services;

    public RemoteRegistry(Map<String, Object> services) {
        this.services = Map.copyOf(services);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRemoteService(String name) {
        return (T) services.get(name);
    }
}
