/*
 * The second Ralmefen ID test account, offered by the sign-in screens when test data is on. Its
 * e-mail and password are settings (system properties ralmefen.testAccount2.email and
 * .password); the defaults are the account of the same name in the account stand-in's store.
 */
package com.ralmefen;

public class SecondTestAccount {

    public String getEmail() {
        return System.getProperty("ralmefen.testAccount2.email", "second.tester@example.com");
    }

    public String getPassword() {
        return System.getProperty("ralmefen.testAccount2.password", "SecondTester2");
    }
}
