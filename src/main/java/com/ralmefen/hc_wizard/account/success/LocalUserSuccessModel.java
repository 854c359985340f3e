/*
 * The e-mail of the Home Center's user account just set.
 */
package com.ralmefen.hc_wizard.account.success;

public class LocalUserSuccessModel {

    private final String email;

    public LocalUserSuccessModel(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
