/*
 * Supplies the colour palette for button drawables. The constructor only fills the gradient colour
 * arrays, the gradient stop positions and the shadow alpha that ButtonDrawableFactory holds, and
 * that class does the drawing.
 */
package com.ralmefen.tablet.theme;

import com.ralmefen.backend.helpers.ButtonDrawableFactory;

public class GradientColors extends ButtonDrawableFactory{
    public GradientColors() {
        primaryColors = new int[]{0xFF747474, 0xFF343434, 0xFF000000, 0xFF000000};
        secondaryColors = new int[]{0xFF7FBADF, 0xFF4284B7, 0xFF1060A0, 0xFF08437F};
        borderColors = new int[]{0xFF9D9D9D, 0xFF424242};
        disabledBorderColors = new int[]{0xFF0FCAF2, 0xFF1A85C9};
        // These are four stop positions, the same count as the four-entry dark colour arrays. The
        // toggle stops below repeat exactly the same values.
        gradientPositions = new float[]{0, 0.49f, 0.52f, 1};
        checkedColors = new int[]{0xFF424242, 0xFF9B9B9B, 0xFF494949};
        checkedStops = new float [] {0, 0.5f, 1};
        disabledColors = new int[] {0xFF000000, 0xFFFFFFFF};
        toggleColors = new int[] {0xFF242424, 0xFF575757};

        activeColors = new int[]{0xFF747474, 0xFF343434, 0xFF000000, 0xFF000000};
        activeSecondaryColors = new int[]{0xFF7FBADF, 0xFF4284B7, 0xFF1060A0, 0xFF08437F};
        insetRatio = 0.1F;
        toggleStops = new float[]{0, 0.49f, 0.52f, 1};
    }
}
