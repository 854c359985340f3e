/*
 * A keypad of the alarm system.
 */
package com.ralmefen.backend.model;

public class AlarmKeypadDevice extends AlarmDevice2 {
}
