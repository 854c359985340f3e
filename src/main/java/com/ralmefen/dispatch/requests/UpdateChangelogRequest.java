/*
 * Asks the controller for the changes of the version it offers; GetUpdateChangelog answers with the text.
 */
package com.ralmefen.dispatch.requests;

public class UpdateChangelogRequest {
}
