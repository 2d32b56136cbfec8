/*
 * A single no-argument callback run when an activity resumes.
 */
package com.lorrolin.common;

public interface OnResumeListener {
    void onResume();
}
