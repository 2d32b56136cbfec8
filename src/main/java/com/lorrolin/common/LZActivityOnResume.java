package com.lorrolin.common;

/**
 * Marks an activity that hands its onResume on to an OnResumeListener.
 */
public interface LZActivityOnResume {
}
