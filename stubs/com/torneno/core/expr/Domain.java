// Stand-in for the host platform's expression domains.
package com.torneno.core.expr;

public enum Domain {
    SYS
}
