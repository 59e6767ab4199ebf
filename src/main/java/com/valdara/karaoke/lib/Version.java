/*
 * Constants naming the library version, build number and release timestamp.
 */
package com.valdara.karaoke.lib;

public final class Version {
    final public static String VERSION_NAME = "1.0";
    final public static String BUILD_NUMBER = "509";
    final public static String RELEASE_TIMESTAMP = "2016/02/01 17:31"; // yyyy/MM/dd HH:mm
}
