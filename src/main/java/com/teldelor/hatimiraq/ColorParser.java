package com.teldelor.hatimiraq;

import android.graphics.Color;

/** Parses a colour such as "#bebebe"; throws IllegalArgumentException on bad input. */
final class ColorParser {
    private ColorParser() {}

    static int parse(String color) {
        return Color.parseColor(color);
    }
}
