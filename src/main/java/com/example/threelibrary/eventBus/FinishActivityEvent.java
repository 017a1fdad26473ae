/*
 * A single immutable boolean, set at construction and read through isFinishActivity, sent as an
 * event object.
 */
package com.example.threelibrary.eventBus;

public class FinishActivityEvent {
    private final boolean finishActivity;

    public FinishActivityEvent(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    public boolean isFinishActivity() {
        return finishActivity;
    }
}
