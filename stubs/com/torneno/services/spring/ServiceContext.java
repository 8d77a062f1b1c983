// Stand-in for the host platform's service context of the current caller.
package com.torneno.services.spring;

import java.util.Locale;

public class ServiceContext {
    public Locale getLocale() {
        return Locale.getDefault();
    }
}
