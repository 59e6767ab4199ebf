/*
 * Holds an image link and a type string, each with a getter and no setter.
 */
package com.vn.zenrovan.model;

public class News {
    String linkImage;

    public String getType() {
        return type;
    }

    String type;

    public String getLinkImage() {
        return linkImage;
    }
}
