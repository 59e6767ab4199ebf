/*
 * Checked exception that stores an int code and a message, and getMessage returns that stored
 * message rather than the superclass's.
 */
package com.valdara.karaoke.lib.http;

public class CodedRequestException extends Exception {
    private int code;
    private String message;

    public CodedRequestException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
