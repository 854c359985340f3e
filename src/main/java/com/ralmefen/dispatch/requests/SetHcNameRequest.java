/*
 * Gives the controller a new name; SetHcName sends it.
 */
package com.ralmefen.dispatch.requests;

public class SetHcNameRequest {

    private final String name;

    public SetHcNameRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
