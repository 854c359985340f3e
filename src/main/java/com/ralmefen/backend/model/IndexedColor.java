/*
 * RgbwColor extended with a public int index that starts at 0.
 */
package com.ralmefen.backend.model;

public class IndexedColor extends RgbwColor {
    public int index;
}
