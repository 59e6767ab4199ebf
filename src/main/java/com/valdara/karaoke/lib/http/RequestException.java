/*
 * Bare checked exception type with no message, code or cause of its own.
 */
package com.valdara.karaoke.lib.http;

public class RequestException extends Exception {

}
