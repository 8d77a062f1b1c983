// Stand-in for the host platform's script context; the host only passes it through.
package com.torneno.core.expr;

public class AppianScriptContext {
}
