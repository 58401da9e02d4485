package com.renbetec.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/** The app's check box; a tap toggles it and then reaches the click listener. */
public class CommonCheckBox extends AppCompatCheckBox {

    public CommonCheckBox(Context context) {
        super(context);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
