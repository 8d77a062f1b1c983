// Stand-in for the host platform's evaluation path; the host only passes it through.
package com.torneno.core.expr;

public class EvalPath {
}
