/*
 * The background data-sync service handed to ServiceLocator by the application.
 */
package com.ralmefen.backend.services;

public class SyncService {
}
