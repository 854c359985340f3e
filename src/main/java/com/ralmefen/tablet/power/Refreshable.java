/*
 * Declares a single refresh callback that callers invoke with no arguments.
 */
package com.ralmefen.tablet.power;

public interface Refreshable {
    void refresh();

}
