/*
 * The controller's user accounts; GetUsers answers with UserAccounts.
 */
package com.ralmefen.dispatch.requests;

public class UsersRequest {
}
