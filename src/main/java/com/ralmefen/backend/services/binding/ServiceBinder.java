/*
 * Binds the application's background services; handed to ServiceLocator by the application.
 */
package com.ralmefen.backend.services.binding;

public class ServiceBinder {
}
