/*
 * Makes a new room with a name in a section; AddRoom sends it.
 */
package com.ralmefen.dispatch.requests;

public class AddRoomRequest {

    private final String name;
    private final int sectionId;

    public AddRoomRequest(String name, int sectionId) {
        this.name = name;
        this.sectionId = sectionId;
    }

    public String getName() {
        return name;
    }

    public int getSectionId() {
        return sectionId;
    }
}
