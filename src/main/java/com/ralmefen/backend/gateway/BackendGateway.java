/*
 * The backend's entry point as ServiceLocator hands it out; DefaultBackendGateway is the one in
 * use.
 */
package com.ralmefen.backend.gateway;

public interface BackendGateway {
}
