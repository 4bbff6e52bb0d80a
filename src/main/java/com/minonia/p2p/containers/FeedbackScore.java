/*
 * Feedback record whose constructor seeds "score" as "0" and "isAppCrashed" as "0" (false) in the
 * shared value map; getFlag reads any key through getBoolean.
 */
package com.minonia.p2p.containers;

public class FeedbackScore extends NpValues {

    int score = 0;
    boolean appCrashed = false;

    public FeedbackScore() {
        super();

        putInt("score", 0);
        putBoolean("isAppCrashed", false);
    }

    public final boolean getFlag(String key) {
        return getBoolean(key);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
