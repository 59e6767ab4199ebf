/*
 * Mutable holder that pairs a string name with an int value through public fields.
 */
package com.valdara.karaoke.lib;

public class NameValuePair {

    public String name;
    public int value;
}
