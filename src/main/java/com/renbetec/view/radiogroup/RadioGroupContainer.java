/*
 * Collects every CompoundButton below this layout once inflation ends, depth first, so a button's
 * list index is its number, and wires each button's click to check it and uncheck all the others.
 * checkedId is the only shared state: it is set from the layout's checked buttons at inflation, by
 * clicks and by setCheckedId. setCheckedId updates the buttons but never calls the listener.
 */
package com.renbetec.view.radiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons (radio buttons or check boxes) may sit inside nested layouts.
 * Buttons are numbered 0, 1, ... in layout order; exactly one is checked and the listener hears
 * the number of a newly checked one.
 */
public class RadioGroupContainer extends LinearLayout {

    public interface OnSelectChangeListener {
        void onSelectChange(int index);
    }

    private final List<CompoundButton> buttons = new ArrayList<>();
    private OnSelectChangeListener listener;
    private int checkedId;

    public RadioGroupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
        for (int i = 0; i < buttons.size(); i++) {
            final int index = i;
            // A CompoundButton toggles itself before its click listener runs, so a check box
            // clicked while already checked is first unchecked and then checked again by
            // setCheckedId; the listener hears only a move to a different button.
            buttons.get(i).setOnClickListener(v -> {
                boolean changed = index != checkedId;
                setCheckedId(index);
                if (changed && listener != null) {
                    listener.onSelectChange(index);
                }
            });
            // When several buttons start checked, the last one in layout order sets checkedId;
            // when none does, it stays 0.
            if (buttons.get(i).isChecked()) {
                checkedId = i;
            }
        }
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                buttons.add((CompoundButton) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    public void setOnSelelctChangeListner(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(int index) {
        checkedId = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(i == index);
        }
    }
}
