package com.renbetec.homemarket.event;

/**
 * A favourite was (un)selected on the edit screen.
 */
public class CollectionChangedEvent {
    public final boolean collection;

    public CollectionChangedEvent(boolean collection) {
        this.collection = collection;
    }
}
