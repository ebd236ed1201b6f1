/*
 * Hands out EventBus.getDefault(), so every caller posts and subscribes on one shared bus.
 */
package ava.ringtone.nation.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus the download events travel on.
 */
public class EventBusManager {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
