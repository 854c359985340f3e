/*
 * Makes a new section with a name; AddSection sends it.
 */
package com.ralmefen.dispatch.requests;

public class AddSectionRequest {

    private final String name;

    public AddSectionRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
