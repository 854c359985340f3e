/*
 * Contract for objects that expose a boxed Integer id.
 */
package com.ralmefen.backend.model;

public interface HasId {
    Integer getId();
}
