// Stand-in for the host platform's handle on the AI-skill remote service.
package com.torneno.object.remote.aiskill;

public class AiSkill {
    private final String systemToSystemUrl;

    public AiSkill(String systemToSystemUrl) {
        this.systemToSystemUrl = systemToSystemUrl;
    }

    public String getSystemToSystemUrl() {
        return systemToSystemUrl;
    }
}
