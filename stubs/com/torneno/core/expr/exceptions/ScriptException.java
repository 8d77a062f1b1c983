// Stand-in for the host platform's expression evaluation error.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(Throwable cause) {
        super(cause);
    }
}
