/*
 * The BackendGateway that ServiceLocator builds when none was supplied.
 */
package com.ralmefen.backend.gateway;

public class DefaultBackendGateway implements BackendGateway {
}
