/*
 * Declares one callback, onFinished, taking no arguments and returning nothing.
 */
package com.valdara.karaoke.lib;

interface Listener {
    void onFinished();
}
