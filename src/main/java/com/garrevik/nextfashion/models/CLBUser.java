/*
 * Mutable holder for a user name and password. Both start as empty strings, so the getters return
 * "" until a setter stores something else.
 */
package com.garrevik.nextfashion.models;

/**
 * The user whose credentials CLBSapBoManager keeps.
 */
public class CLBUser {

    private String userName = "";
    private String password = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
