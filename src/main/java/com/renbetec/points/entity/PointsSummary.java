/*
 * Mutable holder that bundles the points balance, the list of points actions and the account
 * balance data into one object; MyPointsPresenter fills it from three combined requests.
 */
package com.renbetec.points.entity;

import com.renbetec.account.entity.BalanceQueryData;

import java.util.List;

public class PointsSummary {

    /**
     * Stays 0 until setPointsBalance is called, while actions and balanceData stay null until they
     * are set.
     */
    private long pointsBalance;
    private List<PointsAction> actions;
    private BalanceQueryData balanceData;

    public long getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(long pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public List<PointsAction> getActions() {
        return actions;
    }

    public void setActions(List<PointsAction> actions) {
        this.actions = actions;
    }

    public BalanceQueryData getBalanceData() {
        return balanceData;
    }

    public void setBalanceData(BalanceQueryData balanceData) {
        this.balanceData = balanceData;
    }
}
