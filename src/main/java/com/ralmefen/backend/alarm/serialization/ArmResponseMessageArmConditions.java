/*
 * The arm conditions carried in ArmResponse.message: one entry per alarm device that could not be
 * armed.
 */
package com.ralmefen.backend.alarm.serialization;

import java.util.ArrayList;
import java.util.List;

public class ArmResponseMessageArmConditions {
    public List<ArmResponseDevice> devices = new ArrayList<>();
}
