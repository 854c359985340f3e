/*
 * An e-mail (login) and password pair as stored in the app preferences (JSON).
 */
package com.ralmefen.hc_wizard.login;

public class LoginCredentials {

    private String login;
    private String password;

    public LoginCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
