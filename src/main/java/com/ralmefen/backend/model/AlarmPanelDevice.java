/*
 * An alarm panel or one of its partitions.
 */
package com.ralmefen.backend.model;

public class AlarmPanelDevice extends AlarmDevice2 {
}
