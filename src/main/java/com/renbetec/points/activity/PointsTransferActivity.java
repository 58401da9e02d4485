/*
 * Collects a new transfer. onCreate loads the balance into a field and a label. submit runs the
 * static validate against that balance and, if it passes, posts the trimmed fields through
 * PointsApi.createTransfer. It then opens MyTransferActivity with the returned id.
 */
package com.renbetec.points.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.repository.PointsRepository;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;

/**
 * A new points transfer: the receiver's account, how many points (whole, at most the balance)
 * and the USDT price per point. The receiver then accepts or denies it; MyTransferActivity shows
 * it and can cancel it.
 */
public class PointsTransferActivity extends BaseCoreActivity {

    /**
     * Stays 0 until the balance request returns, so until then every positive amount fails with
     * the balance message.
     */
    private long balance;
    private EditText accountEdit;
    private EditText pointsEdit;
    private EditText priceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_points_transfer);
        accountEdit = (EditText) findViewById(R.id.points_transfer_account);
        pointsEdit = (EditText) findViewById(R.id.points_transfer_points);
        priceEdit = (EditText) findViewById(R.id.points_transfer_price);
        findViewById(R.id.points_transfer_submit).setOnClickListener(v -> submit());
        // The result feeds both the field that validate reads and the balance label.
        PointsRepository.getPointsBalance()
                .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(value -> {
                    balance = value;
                    ((TextView) findViewById(R.id.points_transfer_balance)).setText(String.valueOf(value));
                }));
    }

    /**
     * 0 when the transfer may be sent, else the message that says why not.
     */
    public static int validate(String account, String points, String price, long balance) {
        // The checks run in a fixed order and the first failure wins: empty account, points that
        // are not a positive whole number, points above the balance, then a price that is not a
        // positive decimal.
        if (account.trim().isEmpty()) {
            return R.string.points_transfer_error_account;
        }
        long amount;
        try {
            // Only whole numbers parse. "12.5" or "" throw and return the points message. "0" and
            // "-3" parse but are rejected just below.
            amount = Long.parseLong(points.trim());
        } catch (NumberFormatException e) {
            return R.string.points_transfer_error_points;
        }
        if (amount <= 0) {
            return R.string.points_transfer_error_points;
        }
        // With a balance of 100, "100" passes and "101" fails.
        if (amount > balance) {
            return R.string.points_transfer_error_balance;
        }
        try {
            // BigDecimal accepts text such as "0.5" or "1e2". "0.00" has signum 0 and is rejected.
            // Text it cannot parse throws NumberFormatException, which is caught below.
            if (new BigDecimal(price.trim()).signum() <= 0) {
                return R.string.points_transfer_error_price;
            }
        } catch (NumberFormatException e) {
            return R.string.points_transfer_error_price;
        }
        // Using 0 as success works because Android string resource ids are never 0.
        return 0;
    }

    private void submit() {
        String account = accountEdit.getText().toString();
        String points = pointsEdit.getText().toString();
        String price = priceEdit.getText().toString();
        int error = validate(account, points, price, balance);
        if (error != 0) {
            ToastUtils.showCustomShort(this, error);
            return;
        }
        // Sends the trimmed text rather than parsed numbers, so the server gets points and price
        // exactly as typed, minus surrounding spaces.
        PointsApi.createTransfer(RequestParams.create().put("account", account.trim())
                .put("points", points.trim()).put("price", price.trim()).getParams())
                .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(id -> {
                    // On success this screen is replaced by MyTransferActivity for the new order
                    // id. If the request fails, the activity stays open.
                    MyTransferActivity.start(this, id);
                    finish();
                }));
    }
}
