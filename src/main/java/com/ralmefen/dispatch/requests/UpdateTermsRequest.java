/*
 * Asks the controller for the terms of the version it offers; GetUpdateTerms answers with the text.
 */
package com.ralmefen.dispatch.requests;

public class UpdateTermsRequest {
}
