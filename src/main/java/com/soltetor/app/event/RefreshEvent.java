/*
 * Event payload holding one public long id set at construction.
 */
package com.soltetor.app.event;

public class RefreshEvent {
    public long eventId;

    public RefreshEvent(long eventId) {
        this.eventId = eventId;
    }
}
