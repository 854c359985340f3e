/*
 * One version of the privacy policy document from the cloud; a null version means the current one.
 */
package com.ralmefen.dispatch.requests;

public class PrivacyPolicyRequest {

    private final String docId;
    private final String version;

    public PrivacyPolicyRequest(String docId, String version) {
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
