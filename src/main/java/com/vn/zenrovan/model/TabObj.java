/*
 * Tab description holding an id, a parent id, a screen number and a name; the no-argument
 * constructor leaves the ints at 0 and the name null.
 */
package com.vn.zenrovan.model;

public class TabObj {
    int id, idParent, screen;
    String name;

    public TabObj() {
    }

    /**
     * Arguments are assigned in the order they are declared, with no checks on their values.
     */
    public TabObj(int id, int idParent, int screen, String name) {
        this.id = id;
        this.idParent = idParent;
        this.screen = screen;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getIdParent() {
        return idParent;
    }

    public int getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }
}
