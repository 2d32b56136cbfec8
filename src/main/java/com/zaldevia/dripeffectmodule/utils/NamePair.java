/*
 * Holds two strings in public mutable fields, with no validation or value equality.
 */
package com.zaldevia.dripeffectmodule.utils;

public class NamePair {
    public String first = null;
    public String second = null;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
