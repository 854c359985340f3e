/*
 * Plain data holder pairing an RgbwColor with integer startTime and duration values.
 */
package com.ralmefen.backend.model;

public class ColorStep {
    public RgbwColor color;
    public int startTime;
    public int duration;
}
