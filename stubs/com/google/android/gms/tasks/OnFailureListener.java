/*
 * Stand-in for play-services-tasks' OnFailureListener (served by no registry).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
