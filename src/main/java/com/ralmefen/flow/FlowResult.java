/*
 * Mutable string value handed to sub-flows and to flow listeners.
 */
package com.ralmefen.flow;

public interface FlowResult {

    String getValue();

    void setValue(String value);

}
