package com.lorrolin.socialnetwork.utils;

/**
 * Called when a registration succeeds, with the new user's id.
 */
public interface MyCallBackInterface {
    void onDoComplete(int userId);
}
