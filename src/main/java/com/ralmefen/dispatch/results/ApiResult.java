/*
 * The success of a request whose reply carries nothing the caller reads.
 */
package com.ralmefen.dispatch.results;

public class ApiResult {
}
