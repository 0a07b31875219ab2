package com.elvanex.movie.Utils;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

/** The Palette of a loaded picture, which the older screens colour the status bar with. */
public final class PaletteTransformation {

    public static Palette getPalette(Bitmap bitmap) {
        return Palette.from(bitmap).generate();
    }
}
