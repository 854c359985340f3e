/*
 * The controller's sections (groups of rooms); GetSections answers with a SectionsResult.
 */
package com.ralmefen.dispatch.requests;

public class SectionsRequest {
}
