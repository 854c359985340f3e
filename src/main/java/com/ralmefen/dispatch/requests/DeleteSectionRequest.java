/*
 * Takes a section out of the home; DeleteSection sends it.
 */
package com.ralmefen.dispatch.requests;

public class DeleteSectionRequest {

    private final int sectionId;

    public DeleteSectionRequest(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionId() {
        return sectionId;
    }
}
