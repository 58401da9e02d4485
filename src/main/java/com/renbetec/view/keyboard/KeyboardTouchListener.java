package com.renbetec.view.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Opens the app keyboard for the touched field when the touch ends. An extra listener may see
 * the touch first; when it consumes it the keyboard stays closed.
 */
public class KeyboardTouchListener implements View.OnTouchListener {

    private final CustomBoardView keyboard;
    private final int keyboardType;
    private final View.OnTouchListener before;

    /** scrollTo: every caller passes -1 and scrolls the field into view itself. */
    public KeyboardTouchListener(CustomBoardView keyboard, int keyboardType, int scrollTo) {
        this(keyboard, keyboardType, scrollTo, null);
    }

    public KeyboardTouchListener(CustomBoardView keyboard, int keyboardType, int scrollTo, View.OnTouchListener before) {
        this.keyboard = keyboard;
        this.keyboardType = keyboardType;
        this.before = before;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (before != null && before.onTouch(v, event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && v instanceof EditText) {
            keyboard.showKeyBoardLayout((EditText) v, keyboardType);
        }
        return false;
    }
}
