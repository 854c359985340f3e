/*
 * A zone of an alarm panel integrated into the HC.
 */
package com.ralmefen.backend.model;

public class AlarmZoneDevice extends AlarmDevice2 {
}
