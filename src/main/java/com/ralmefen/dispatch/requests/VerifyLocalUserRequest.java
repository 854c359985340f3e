/*
 * Verifies the e-mail of the controller's own user account with the code mailed to it; VerifyLocalUser sends it.
 */
package com.ralmefen.dispatch.requests;

public class VerifyLocalUserRequest {

    private final String code;

    public VerifyLocalUserRequest(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
