/*
 * Maps the integer withdrawal status codes 1 to 5 to constants, and each constant to a localized
 * label through getDesc.
 */
package com.renbetec.cloud.kyc.bean;

import android.content.Context;

import com.renbetec.R;

/**
 * 提币状态：1=待审核，2=待处理，3=转账成功，4=转账失败，5=已取消
 */
public enum WithdrawStatus {
    Waiting(1),
    Handling(2),
    Succeed(3),
    Failed(4),
    Canceled(5);

    int code;

    WithdrawStatus(int code) {
        this.code = code;
    }

    /**
     * Linear search over all constants. Codes outside 1 to 5 return null, so check the result
     * before calling getDesc on it.
     */
    public static WithdrawStatus valuesOF(int status) {
        WithdrawStatus[] values = WithdrawStatus.values();
        for (WithdrawStatus value : values) {
            if (value.code == status) {
                return value;
            }
        }
        return null;
    }

    public String getDesc(Context context) {
        // Without a context no resource can be read, so an empty string is returned.
        if (context == null) {
            return "";
        }
        String status;
        switch (this) {
            case Waiting:
                status = context.getString(R.string.cloud_dw_status_waiting);
                break;
            case Handling:
                status = context.getString(R.string.cloud_dw_status_handling);
                break;
            case Succeed:
                status = context.getString(R.string.cloud_dw_status_w_succeed);
                break;
            case Failed:
                status = context.getString(R.string.cloud_dw_status_w_failed);
                break;
            case Canceled:
                status = context.getString(R.string.cloud_dw_status_cancel);
                break;
            // Unreachable while all five constants have a case, but it ensures status is assigned
            // on every path.
            default:
                status = "";
                break;
        }
        return status;
    }
}
