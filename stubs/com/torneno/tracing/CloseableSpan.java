// Stand-in for the host platform's tracing span: closing it ends the span and logs what it recorded.
package com.torneno.tracing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class CloseableSpan implements AutoCloseable {
    private static final Logger LOG = Logger.getLogger(CloseableSpan.class);

    final String traceId;
    final Map<String, Object> tags = new LinkedHashMap<>();
    final List<String> logs = new ArrayList<>();
    boolean error;
    private final String name;
    private final CloseableSpan parent;
    private final ThreadLocal<CloseableSpan> current;

    CloseableSpan(String name, String traceId, ThreadLocal<CloseableSpan> current) {
        this.name = name;
        this.traceId = traceId;
        this.current = current;
        this.parent = current.get();
        current.set(this);
    }

    @Override
    public void close() {
        current.set(parent);
        LOG.info("span '" + name + "' trace " + traceId + " tags " + tags + " logs " + logs + " error " + error);
    }
}
