/*
 * A stand-in for the ColorTemplate palettes of the charting library, which no registry here serves.
 * Only the five palettes that ViewGraphics reads; the colours are this project's own picks.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    // Soft greens, yellows and blues
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 228, 160), Color.rgb(255, 236, 153), Color.rgb(255, 204, 153),
            Color.rgb(160, 206, 232), Color.rgb(240, 168, 168)
    };

    // Strong warm colours
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(222, 66, 91), Color.rgb(255, 152, 0), Color.rgb(250, 215, 40),
            Color.rgb(70, 175, 90), Color.rgb(40, 140, 210)
    };

    // Saturated primaries
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 40), Color.rgb(30, 110, 200), Color.rgb(250, 180, 20),
            Color.rgb(40, 160, 70), Color.rgb(140, 60, 180)
    };

    // Muted blues and teals
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 235, 240), Color.rgb(130, 190, 205), Color.rgb(70, 140, 165),
            Color.rgb(40, 95, 120), Color.rgb(20, 60, 80)
    };

    // Light pastels
    public static final int[] PASTEL_COLORS = {
            Color.rgb(245, 180, 200), Color.rgb(200, 180, 240), Color.rgb(175, 225, 215),
            Color.rgb(250, 220, 170), Color.rgb(190, 215, 245)
    };
}
