/*
 * Sets the e-mail and password of the controller's own user account; the controller then mails
 * a code to verify the e-mail. UpdateLocalUser sends it.
 */
package com.ralmefen.dispatch.requests;

public class UpdateLocalUserRequest {

    private final String email;
    private final String password;

    public UpdateLocalUserRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
