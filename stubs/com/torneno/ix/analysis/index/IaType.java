// Stand-in for the host platform's types of remote integration.
package com.torneno.ix.analysis.index;

public enum IaType {
    AI_SKILL
}
