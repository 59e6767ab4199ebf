/*
 * Holds an image's int id and URL string, set in the constructor and read through getters.
 */
package com.vn.zenrovan.model;

public class ImageCover {
    int id;
    String urlImage;

    public ImageCover(int id, String urlImage) {
        this.id = id;
        this.urlImage = urlImage;
    }

    public int getId() {
        return id;
    }

    public String getUrlImage() {
        return urlImage;
    }
}
