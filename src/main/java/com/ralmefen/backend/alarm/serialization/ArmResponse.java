/*
 * Outer body of the controller's answer to a refused arm request, mapped by Gson. message holds
 * the arm conditions as text; AlarmController.messageToJson turns it into the JSON that
 * ArmResponseMessageArmConditions maps.
 */
package com.ralmefen.backend.alarm.serialization;

public class ArmResponse {
    public String message;
}
