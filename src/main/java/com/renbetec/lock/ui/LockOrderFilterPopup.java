/*
 * A drop-down filter whose two check boxes act as a pick-one-or-none choice of unlock type. When
 * the filter is confirmed, it dismisses itself and reports "manual-auto-unlock" for currentBox,
 * "auto-unlock" for fixedTermBox, or null when neither is checked.
 */
package com.renbetec.lock.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.renbetec.R;
import com.renbetec.view.BaseFilterPopupWindow;

public class LockOrderFilterPopup extends BaseFilterPopupWindow {
    private AppCompatCheckBox currentBox, fixedTermBox;
    private OnFilterListener filterListener;

    public LockOrderFilterPopup(Context context) {
        super(context);
    }

    @Override
    protected void initViews(View rootView) {
        currentBox = rootView.findViewById(R.id.currentBox);
        fixedTermBox = rootView.findViewById(R.id.fixedTermBox);

        // the two boxes are mutually exclusive
        currentBox.setOnClickListener(v -> {
            // The state is read after the click has toggled it, so unchecking one box leaves the
            // other alone and both can end up unchecked.
            if (((CheckBox) v).isChecked()) {
                fixedTermBox.setChecked(false);
            }
        });

        fixedTermBox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                currentBox.setChecked(false);
            }
        });
    }

    public void resetChecks() {
        currentBox.setChecked(false);
        fixedTermBox.setChecked(false);
    }

    @Override
    protected View createFilterView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.lock_order_filter_layout, null, false);
    }

    @Override
    protected void onReset() {
        currentBox.setChecked(false);
        fixedTermBox.setChecked(false);
    }

    @Override
    protected void onFilterDone() {
        // The popup is dismissed before the listener is called; without a listener it only closes.
        dismiss();
        if (filterListener != null) {
            // currentBox is tested first; since the boxes exclude each other, at most one is
            // checked.
            if (currentBox.isChecked()) {
                filterListener.onFilterSelected("manual-auto-unlock");
            } else if (fixedTermBox.isChecked()) {
                filterListener.onFilterSelected("auto-unlock");
            } else {
                filterListener.onFilterSelected(null);
            }
        }
    }

    public void setFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public interface OnFilterListener {
        void onFilterSelected(String type);
    }
}
