package com.valdara.karaoke.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible text encoding of the stored client state and the licence token.
 */
final class Codec {
    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
