/*
 * Holds the server-supplied details of a token sale (times, prices, quotas, links, quota tiers)
 * and works out its current phase from those times. getPrimeState and getPrimeInfoState use the
 * same comparisons: each of beginTime, endTime and openTradeTime is moved earlier by diffTime, so
 * a phase begins that much ahead of its stored time. getPrimeState also stores its result in
 * mState, so later calls depend on earlier ones.
 */
package com.renbetec.trade.prime.bean;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.PrimeLevelItemDelegate;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class PrimeTradeInfoBean implements Serializable {

    private int mState;
    private String symbolCode;
    private String baseCurrency;
    private String quoteCurrency;
    private long beginTime;
    private long endTime;
    private long openTradeTime;
    private long currentTime;
    private int issueAmount;
    private int commonQuota;
    private String issuePrice;
    private String sellLimitPrice;
    private String openTradePrice;
    private ActivityConfBean activityConf;
    private List<QuotaConfBean> quotaConf;

    /**
     * Offset taken off every phase boundary, in the same units as the stored times.
     */
    int diffTime = 7000;

    public static final int STATE_PRE = 1;
    public static final int STATE_ING = 2;
    public static final int STATE_END = 3;

    public static final int NULL_PRIME = -1;


    /**
     * True only when commonQuota is exactly 0; a negative value gives false.
     */
    public boolean isCommonQuotaClose() {
        if (commonQuota == 0)
            return true;
        return false;
    }

    public int getPrimeState() {

        // With beginTime 100000 the sale reads as running once currentTime passes 93000.
        // Comparisons are strict, so a time exactly on a shifted boundary matches no branch and
        // the earlier mState is returned.
        if (currentTime < beginTime - diffTime) {
            mState = STATE_PRE;
        } else if (currentTime > (beginTime - diffTime) && currentTime < (endTime - diffTime)) {
            mState = STATE_ING;
        } else if (currentTime > (endTime - diffTime) && currentTime < (openTradeTime - diffTime)) {
            mState = STATE_END;
        } else if (currentTime > (openTradeTime - diffTime)) {
            // past the open trade time
            mState = 4;
        }

        return mState;
    }

    /**
     * Past the shifted openTradeTime, or exactly on a boundary, no branch matches and the empty
     * string is returned.
     */
    public String getPrimeInfoState() {
        String stateStr = "";
        if (currentTime < beginTime - diffTime) {
            stateStr = HuobiApplication.getInstance2().getResources().getString(R.string.prime_info_state_act_pre);
        } else if (currentTime > (beginTime - diffTime) && currentTime < (endTime - diffTime)) {
            stateStr = HuobiApplication.getInstance2().getResources().getString(R.string.prime_info_state_act_ing);
        } else if (currentTime > (endTime - diffTime) && currentTime < (openTradeTime - diffTime)) {
            stateStr = HuobiApplication.getInstance2().getResources().getString(R.string.prime_info_state_act_end);
        }
        return stateStr;
    }

    @Getter
    @Setter
    public static class ActivityConfBean implements Serializable {

        private String ruleUrl;
        private String descUrl;
    }

    @Getter
    @Setter
    public static class QuotaConfBean implements ViewHandlerNamed, Serializable {

        private int currentLevel;

        private String baseCurrency;
        private String quoteCurrency;
        private int level;

        private int baseQuota;
        private int avgPosition;

        @Override
        public String getViewHandlerName() {
            // Ties each tier entry to PrimeLevelItemDelegate for list display.
            return PrimeLevelItemDelegate.class.getName();
        }
    }

}
