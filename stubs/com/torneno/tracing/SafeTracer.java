// Stand-in for the host platform's tracer: spans per thread, one trace id per root span.
package com.torneno.tracing;

import com.torneno.tracing.allow.AllowedStringTags;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class SafeTracer {
    public static final String TRACE_ID_HEADER = "X-Trace-Id";

    private final ThreadLocal<CloseableSpan> current = new ThreadLocal<>();

    public CloseableSpan createCloseableSpan(String name) {
        CloseableSpan parent = current.get();
        return new CloseableSpan(name, parent == null ? UUID.randomUUID().toString() : parent.traceId, current);
    }

    public void setTag(AllowedStringTags tag, String value) {
        onCurrentSpan(span -> span.tags.put(tag.name(), value));
    }

    public void setTag(String tag, Integer value) {
        onCurrentSpan(span -> span.tags.put(tag, value));
    }

    public void markAsError() {
        onCurrentSpan(span -> span.error = true);
    }

    public void addLog(Throwable throwable) {
        onCurrentSpan(span -> span.logs.add(String.valueOf(throwable)));
    }

    public void inject(Map<String, String> headers) {
        onCurrentSpan(span -> headers.put(TRACE_ID_HEADER, span.traceId));
    }

    private void onCurrentSpan(Consumer<CloseableSpan> action) {
        CloseableSpan span = current.get();
        if (span != null) {
            action.accept(span);
        }
    }
}
