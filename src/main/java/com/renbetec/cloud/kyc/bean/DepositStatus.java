/*
 * Maps the integer deposit status codes 1 to 8 to constants and to localized labels. valuesOF
 * turns a code into a constant, and getDesc then reads that constant's string resource.
 */
package com.renbetec.cloud.kyc.bean;

import android.content.Context;

import com.renbetec.R;

/**
 * 充币状态
 */
public enum DepositStatus {
    Canceled(1),
    PayWaiting(2),
    Payed(3),
    Succeed(4),
    Failed(5),
    Timeout(6),
    PayFailed(7),
    Paying(8);

    /**
     * Package-private and fixed at construction, it is the only key valuesOF matches against.
     */
    int code;

    DepositStatus(int code) {
        this.code = code;
    }

    /**
     * Scans all constants linearly. An unknown code such as 0 or 9 returns null, so callers must
     * check the result before calling getDesc.
     */
    public static DepositStatus valuesOF(int status) {
        DepositStatus[] values = DepositStatus.values();
        for (DepositStatus value : values) {
            if (value.code == status) {
                return value;
            }
        }
        return null;
    }

    public String getDesc(Context context) {
        // A null context gives an empty label rather than throwing.
        if (context == null) {
            return "";
        }
        String status;
        switch (this) {
            case Canceled:
                status = context.getString(R.string.cloud_dw_status_canceled);
                break;
            case PayWaiting:
                status = context.getString(R.string.cloud_dw_status_paying);
                break;
            case Payed:
                status = context.getString(R.string.cloud_dw_status_payed);
                break;
            case Succeed:
                status = context.getString(R.string.cloud_dw_status_succeed);
                break;
            case Failed:
                status = context.getString(R.string.cloud_dw_status_processed);
                break;
            case Timeout:
                status = context.getString(R.string.cloud_dw_status_timeout);
                break;
            case PayFailed:
                status = context.getString(R.string.cloud_dw_status_payfailed);
                break;
            case Paying:
                status = context.getString(R.string.cloud_dw_status_paying_1);
                break;
            // Unreachable while every constant has a case, but it ensures status is assigned
            // before the return.
            default:
                status = "";
                break;
        }
        return status;
    }
}
