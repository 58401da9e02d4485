/*
 * Callback for a row tap, receiving the tapped view, its item and its position.
 */
package com.renbetec.view.bottompopfragmentmenu;

import android.view.View;

public interface MenuItemOnClickListener {
    void onClickMenuItem(View v, MenuItem menuItem, int position);
}
