// A plain stand-in for the Facebook SDK 4.x.
package com.facebook;

public class GraphResponse {
    public Object getError() {
        return null;
    }
}
