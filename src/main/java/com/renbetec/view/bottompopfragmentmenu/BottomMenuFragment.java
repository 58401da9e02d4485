/*
 * Shows its MenuItems as a list of rows in a dialog pinned full-width to the bottom of the screen.
 * onCreateView builds one row per item, and every tap on a row or on cancel ends in dismiss.
 * onStart places the window and tells the show listener, and onDismiss tells the dismiss listener.
 * Items and listeners must be set before the view is created, because the rows are built only
 * once, in onCreateView.
 */
package com.renbetec.view.bottompopfragmentmenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet list of MenuItems with a cancel row. A tap on a row calls its listener with the
 * row's position and closes the sheet. Show and dismiss listeners report the sheet's state.
 */
public class BottomMenuFragment extends DialogFragment {

    public interface BottomMenuShowListener {
        void onShow();
    }

    public interface BottomMenuDismissListener {
        void onDismiss();
    }

    private List<MenuItem> menuItems = new ArrayList<>();
    private BottomMenuShowListener showListener;
    private BottomMenuDismissListener dismissListener;

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setBottomMenuShowListener(BottomMenuShowListener listener) {
        this.showListener = listener;
    }

    public void setBottomMenuDismissListener(BottomMenuDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout's own background show as the
        // sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.menu_animation);
        View view = inflater.inflate(R.layout.common_bottom_menu_fragment, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.bottom_menu_list);
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            TextView row = (TextView) inflater.inflate(R.layout.common_bottom_menu_item, list, false);
            row.setText(item.getText());
            // Only STRESS selects the stress colour. Any other style, null included, gets the
            // common colour.
            row.setTextColor(ContextCompat.getColor(getActivity(), item.getStyle() == MenuItem.MenuItemStyle.STRESS
                    ? R.color.common_menu_item_stress : R.color.common_menu_item_common));
            // A final copy of the loop index, so each click lambda reports the position of its own
            // row.
            final int position = i;
            row.setOnClickListener(v -> {
                if (item.getOnClickListener() != null) {
                    item.getOnClickListener().onClickMenuItem(v, item, position);
                }
                // The sheet closes after every row tap, whether or not the item has a listener.
                dismiss();
            });
            list.addView(row);
        }
        // The cancel row only closes the sheet and reports no item.
        view.findViewById(R.id.bottom_menu_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The position and width are applied in onStart, after super.onStart, when the dialog's
        // window is in place. The show listener is called each time the fragment starts.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from a row, the cancel row or the dialog closing in any
        // other way.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
