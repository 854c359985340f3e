/*
 * Single-method contract: implementers supply a no-argument refresh action.
 */
package com.ralmefen.backend.model;

public interface Refreshable {
    void refresh();
}
