/*
 * Supplies a string tag; TagHolder wraps a fixed one.
 */
package com.ralmefen.flow;

public interface Tagged {

    String getTag();

}
