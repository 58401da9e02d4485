/*
 * Vertical strip that shows the first three entries of the rebate ranking as plain text lines
 * built in setRankList. Each call rebuilds all lines from the list it gets.
 */
package com.renbetec.invite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.invite.bean.InviteReturnDetail;
import com.renbetec.utils.PrecisionUtils;

import java.util.List;

/**
 * The top three of the rebate ranking, one line each: account, USDT and points earned.
 */
public class InviteReturnRankHeadView extends LinearLayout {

    /**
     * A list with fewer entries shows only as many lines as it has.
     */
    private static final int TOP = 3;

    public InviteReturnRankHeadView(Context context) {
        this(context, null);
    }

    public InviteReturnRankHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRankList(List<InviteReturnDetail> rankList) {
        // Removing the old lines first lets a refresh replace the ranking; a null list thus leaves
        // the strip empty.
        removeAllViews();
        if (rankList == null) {
            return;
        }
        for (int i = 0; i < rankList.size() && i < TOP; i++) {
            InviteReturnDetail detail = rankList.get(i);
            TextView line = new TextView(getContext());
            // Line shape: "1. <account>  <amount> USDT  <points>", the amount truncated with
            // precision getDefaultPrecision2 and the points with getDefaultPrecisionBase2.
            line.setText((i + 1) + ". " + detail.getAccount() + "  "
                    + NumberUtils.truncate(detail.getAmountSum(), PrecisionUtils.getDefaultPrecision2()) + " USDT  "
                    + NumberUtils.truncate(detail.getPointSum(), PrecisionUtils.getDefaultPrecisionBase2()));
            addView(line);
        }
    }
}
