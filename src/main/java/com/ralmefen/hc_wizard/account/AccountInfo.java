/*
 * A plain holder for a title, subtitle and integer code, exposed as public fields set by the
 * constructor.
 */
package com.ralmefen.hc_wizard.account;

public class AccountInfo {
    public String title;
    public String subtitle;
    public int code;

    public AccountInfo(String title, String subtitle, int code) {
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
    }
}
