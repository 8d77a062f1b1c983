// Stand-in for the host platform's expression value: its Type and a Java object.
package com.torneno.core.expr.portable;

public final class Value {
    private final Type<?> type;
    private final Object value;

    Value(Type<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Type<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
