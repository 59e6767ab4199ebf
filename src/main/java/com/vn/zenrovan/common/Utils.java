/*
 * Checks an address against Android's stock email pattern, which must match the whole string.
 */
package com.vn.zenrovan.common;

import android.util.Patterns;

public class Utils {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
