/*
 * One version of the terms of service document from the cloud; a null version means the current
 * one.
 */
package com.ralmefen.dispatch.requests;

public class TermsOfServiceRequest {

    private final String docId;
    private final String version;

    public TermsOfServiceRequest(String docId, String version) {
        this.docId = docId;
        this.version = version;
    }

    public String getDocId() {
        return docId;
    }

    public String getVersion() {
        return version;
    }
}
