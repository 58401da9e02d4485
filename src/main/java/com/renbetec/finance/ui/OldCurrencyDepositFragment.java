/*
 * Shows a coin's old-chain deposit address in a dialog built entirely from its arguments.
 * onCreateDialog inflates the layout and fills the hint, QR image and address from the argument
 * bundle. It wraps them in an AlertDialog titled with the coin name, whose single OK button only
 * dismisses it.
 */
package com.renbetec.finance.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;

/**
 * The deposit address of a coin's old chain: the chain's hint ("popUpHint"), its QR code
 * ("bitmap") and address ("address") for the coin ("coin").
 */
public class OldCurrencyDepositFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created. A missing key leaves its text empty
        // or the image blank.
        Bundle args = getArguments();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_old_currency_deposit, null);
        ((TextView) view.findViewById(R.id.old_deposit_hint)).setText(args.getString("popUpHint"));
        ((ImageView) view.findViewById(R.id.old_deposit_qr)).setImageBitmap((Bitmap) args.getParcelable("bitmap"));
        ((TextView) view.findViewById(R.id.old_deposit_address)).setText(args.getString("address"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.currency_deposit_title, args.getString("coin")))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
