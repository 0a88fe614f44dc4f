// Stand-in for com.easemob.EMNotifierEvent of the EaseMob chat SDK 2.x, which no registry serves.
package com.easemob;

public class EMNotifierEvent {
    public enum Event { EventNewMessage, EventNewCMDMessage }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    /** The EMMessage the event is about. */
    public Object getData() {
        return data;
    }
}
