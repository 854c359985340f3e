/*
 * Mutable RGBW color with four public Integer channels that start at 0. isSet is true when any
 * channel is above 0, so negative values count as unset.
 */
package com.ralmefen.backend.model;

public class RgbwColor {
    public Integer red = 0;
    public Integer green = 0;
    public Integer blue = 0;
    public Integer white = 0;

    @Override
    public String toString() {
        return "Color: " + red + "," + green + "," + blue + "," + white;
    }

    public boolean isSet() {
        return red > 0 ||
                green > 0 ||
                blue > 0 ||
                white > 0;
    }
}
