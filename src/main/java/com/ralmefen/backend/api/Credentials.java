/*
 * A login and password pair: the credentials of one Home Center or of the cloud account. The
 * HTTP client sends them as basic authentication through AuthHeaders.
 */
package com.ralmefen.backend.api;

public class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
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
