/*
 * Contract for objects that can hand out an associated Profile.
 */
package com.ralmefen.backend.model;

public interface HasProfile {
    Profile getProfile();
}
