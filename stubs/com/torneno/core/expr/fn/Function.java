// Stand-in for the host platform's expression function base class.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException;

    protected void check(Value[] args, int min, int max) throws ScriptException {
        if (args.length < min || args.length > max) {
            throw new ScriptException("Expected " + (min == max ? min : min + " to " + max)
                + " arguments but was given " + args.length);
        }
    }
}
