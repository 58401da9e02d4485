package com.renbetec.otc.ui;

import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;

/**
 * The bottom menu of an order's call options.
 */
public class CallPhoneBottomMenuFragment extends BottomMenuFragment {
}
