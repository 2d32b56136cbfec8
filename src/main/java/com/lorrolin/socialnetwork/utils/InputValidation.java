package com.lorrolin.socialnetwork.utils;

import android.content.Context;

/**
 * Validation of the login and registration fields for the screen it is made for.
 */
public class InputValidation {
    private final Context context;

    public InputValidation(Context context) {
        this.context = context;
    }
}
