/*
 * The RGBW programs of the HC; GetRgbPrograms answers with ColorPresets.
 */
package com.ralmefen.dispatch.requests;

public class RgbProgramsRequest {
}
