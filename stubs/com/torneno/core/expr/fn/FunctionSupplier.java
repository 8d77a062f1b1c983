// Stand-in for the host platform's function registry entry: the functions a module offers, by Id.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Map;

public class FunctionSupplier {
    private final Map<Id, Function> functions;

    public FunctionSupplier(Map<Id, Function> functions) {
        this.functions = Map.copyOf(functions);
    }

    public Function getFunction(Id id) {
        return functions.get(id);
    }
}
