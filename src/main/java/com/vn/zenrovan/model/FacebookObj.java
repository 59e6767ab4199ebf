/*
 * Holds profile fields gathered for a Facebook account; the constructor fills five of them and the
 * avatar is added afterwards through setAvatarFace.
 */
package com.vn.zenrovan.model;

public class FacebookObj {
    String facebookId, name, gender, email, link, avatarFace;

    /**
     * Link comes before email in the parameter list, so a caller passing them the other way round
     * would store each value in the other's field; link has no getter here.
     */
    public FacebookObj(String facebookId, String name, String gender, String link, String email) {
        this.facebookId = facebookId;
        this.name = name;
        this.gender = gender;
        this.link = link;
        this.email = email;
    }

    public String getAvatarFace() {
        return avatarFace;
    }

    public void setAvatarFace(String avatarFace) {
        this.avatarFace = avatarFace;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }
}
