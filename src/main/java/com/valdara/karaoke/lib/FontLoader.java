/*
 * Loads the font file from assets on the first call and returns that cached Typeface on every
 * later call.
 */
package com.valdara.karaoke.lib;

import android.content.Context;
import android.graphics.Typeface;

final class FontLoader {
    private static Typeface typeface;

    static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VNF-Futura Regular.ttf");
        }
        return typeface;
    }
}
