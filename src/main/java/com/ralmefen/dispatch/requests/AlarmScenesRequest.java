/*
 * The HC's alarm scenes; GetAlarmScenes answers with SceneModels.
 */
package com.ralmefen.dispatch.requests;

public class AlarmScenesRequest {
}
