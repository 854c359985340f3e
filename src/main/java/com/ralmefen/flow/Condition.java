/*
 * Yes-or-no check that a sub-flow exposes through getCondition.
 */
package com.ralmefen.flow;

public interface Condition {

    boolean isSatisfied();
}
