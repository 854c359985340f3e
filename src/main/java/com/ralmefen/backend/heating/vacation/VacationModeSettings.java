/*
 * What the user chose for vacation mode so far: the zones and the temperature. A new object has
 * neither chosen.
 */
package com.ralmefen.backend.heating.vacation;

import com.ralmefen.backend.heating.ZoneModeSettings;

public class VacationModeSettings extends ZoneModeSettings {
}
