/*
 * Marker interface with no members; implementing it adds only the type.
 */
package com.ralmefen.backend.model;

public interface Tagged {
}
