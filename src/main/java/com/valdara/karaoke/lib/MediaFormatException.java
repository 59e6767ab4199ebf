/*
 * Checked exception that ExportTask turns into result code 5, the media format error.
 */
package com.valdara.karaoke.lib;

public class MediaFormatException extends Exception {
}
