/*
 * Event carrying a cabin type string, posted when a cabin countdown completes.
 */
package com.renbetec.lock.events;

public class CabinTypeEvent {
    private String type;

    public CabinTypeEvent(String type) {
        this.type = type;
    }

}
