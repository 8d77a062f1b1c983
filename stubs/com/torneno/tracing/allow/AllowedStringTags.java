// Stand-in for the host platform's list of string span tags that may be recorded.
package com.torneno.tracing.allow;

public enum AllowedStringTags {
    bedrockRegion
}
