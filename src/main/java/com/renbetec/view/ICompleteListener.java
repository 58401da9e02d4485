package com.renbetec.view;

/** Hears a finished gesture drawing, as the digits of the points joined in order. */
public interface ICompleteListener {
    void drawComplete(String drawInfo);
}
