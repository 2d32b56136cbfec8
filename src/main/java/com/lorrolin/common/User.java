package com.lorrolin.common;

/**
 * The signed-in user, kept as JSON by ComplexPreferences.
 */
public class User {
    public int id;
    public String username;
    public String password;
    public String facebookID = "-1";
    public String googleID = "-1";
    public String gender = "unknown";
    public String photoUrl = "";
    public String friendsList = "";
    public String email;
    public String name;
}
