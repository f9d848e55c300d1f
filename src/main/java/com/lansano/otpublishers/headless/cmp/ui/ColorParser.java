package com.lansano.otpublishers.headless.cmp.ui;

import android.graphics.Color;

import org.jetbrains.annotations.Nullable;

public final class ColorParser {
    // Falls back to the given color when the string is null, empty or not a valid color.
    public static final int parseColorOrDefault(int defaultColor, @Nullable String colorString) {
        // A null string skips parsing and returns the default unchanged.
        if (colorString != null) {
            try {
                // Empty strings are treated like null so Color.parseColor never sees them.
                if (colorString.length() <= 0) {
                    colorString = null;
                }
                if (colorString != null) {
                    // An unparsable string throws IllegalArgumentException, which is swallowed,
                    // leaving the default.
                    defaultColor = Color.parseColor(colorString);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return defaultColor;
    }

    // parseColorOrDefault under the name the TV SDK list calls.
    public static int parseColor(int defaultColor, @Nullable String colorString) {
        return parseColorOrDefault(defaultColor, colorString);
    }
}
