/*
 * Holds a user's name; Firebase needs the empty constructor.
 */
package com.rallerel.chat;

public class User {
    public User() {
    }

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private String name;
}
