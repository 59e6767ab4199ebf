// A plain stand-in for the Facebook SDK 4.x.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
