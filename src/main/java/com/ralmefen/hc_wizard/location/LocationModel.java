/*
 * The location step keeps its state (the points shown and chosen) in its presenter; the model
 * carries nothing of its own.
 */
package com.ralmefen.hc_wizard.location;

public class LocationModel {
}
