/*
 * A gate or garage door driven by the HC.
 */
package com.ralmefen.backend.model;

public class BarrierDevice extends Barrier {
}
