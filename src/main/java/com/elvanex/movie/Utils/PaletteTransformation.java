package com.elvanex.movie.Utils;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Picasso transformation that leaves the image as it is and works out its Palette, which
 * getPalette answers for the loaded bitmap (worked out on the spot for a bitmap it has not seen).
 */
public final class PaletteTransformation implements Transformation {
    private static final Map<Bitmap, Palette> CACHE = new WeakHashMap<>();

    public static Palette getPalette(Bitmap bitmap) {
        synchronized (CACHE) {
            Palette palette = CACHE.get(bitmap);
            if (palette == null) {
                palette = Palette.from(bitmap).generate();
                CACHE.put(bitmap, palette);
            }
            return palette;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        getPalette(source);
        return source;
    }

    @Override
    public String key() {
        return "palette";
    }
}
