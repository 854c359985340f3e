/*
 * Asks the controller to mail the verification code of its user account again;
 * ResendLocalUserCode sends it.
 */
package com.ralmefen.dispatch.requests;

public class ResendLocalUserCodeRequest {
}
