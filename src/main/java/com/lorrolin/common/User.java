package com.lorrolin.common;

/**
 * The signed-in user, kept as JSON by ComplexPreferences.
 */
public class User {
    public int id;
    public String username;
    public String password;
    public String facebookID;
    public String googleID;
    public String gender;
    public String photoUrl;
    public String friendsList;
    public String email;
    public String name;
}
