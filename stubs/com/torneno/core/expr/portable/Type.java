// Stand-in for the host platform's expression types: casts a Value's object to this type's Java class.
package com.torneno.core.expr.portable;

import com.torneno.core.expr.AppianScriptContext;

import java.util.function.Function;

public final class Type<T> {
    public static final Type<String> STRING = new Type<>(String::valueOf);
    public static final Type<Double> DOUBLE = new Type<>(
        o -> o instanceof Number n ? Double.valueOf(n.doubleValue()) : Double.valueOf(o.toString().trim()));
    public static final Type<Integer> INTEGER = new Type<>(
        o -> o instanceof Number n ? Integer.valueOf(n.intValue()) : Integer.valueOf(o.toString().trim()));

    private final Function<Object, T> converter;

    private Type(Function<Object, T> converter) {
        this.converter = converter;
    }

    public T castStorage(Value value, AppianScriptContext context) {
        Object storage = value.getValue();
        return storage == null ? null : converter.apply(storage);
    }

    public Value valueOf(T object) {
        return new Value(this, object);
    }
}
