/*
 * Posts a non-null event to the default EventBus; a null event is dropped silently.
 */
package com.soltetor.app.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public static void post(Object object) {
        if (object != null) {
            EventBus.getDefault().post(object);
        }
    }
}
