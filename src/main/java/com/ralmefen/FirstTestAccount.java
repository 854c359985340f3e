/*
 * The first Ralmefen ID test account, offered by the sign-in screens when test data is on. Its
 * e-mail and password are settings (system properties ralmefen.testAccount1.email and
 * .password); the defaults are the account of the same name in the account stand-in's store.
 */
package com.ralmefen;

public class FirstTestAccount {

    public String getEmail() {
        return System.getProperty("ralmefen.testAccount1.email", "first.tester@example.com");
    }

    public String getPassword() {
        return System.getProperty("ralmefen.testAccount1.password", "FirstTester1");
    }
}
