// A plain stand-in for the Facebook SDK 4.x.
package com.facebook;

public class FacebookException extends RuntimeException {
}
