// Stand-in for the host platform's service context provider, registered as a bean by the host.
package com.torneno.services.spring;

public class ServiceContextProvider {
    public ServiceContext get() {
        return new ServiceContext();
    }
}
