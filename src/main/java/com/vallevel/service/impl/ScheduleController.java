package com.vallevel.service.impl;

import android.content.Context;

/**
 * Base of the scheduled actions run by the ScheduleManager.
 */
public class ScheduleController {

    /** An action the ScheduleManager runs at its time. */
    public interface IScheduleListener {
        void manageAction(Context context);
    }
}
