/*
 * Row data for one rebate record in a list, read through getters only; getViewHandlerName names
 * InviteReturnRecordItemHolder as the view handler, so that holder draws every item of this type.
 */
package com.renbetec.invite.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.invite.viewholder.InviteReturnRecordItemHolder;

/**
 * One rebate paid for an invited user's trading: state "finished" once paid, date (ms), points
 * and USDT amount.
 */
public class InviteReturnRecordListItem implements ViewHandlerNamed {
    private String account;
    private String state;
    private long date;
    private Double brokeragePoint;
    private Double brokerageAmount;

    /**
     * Set by the screen that builds the list. Being transient, it is left out of Java
     * serialization and out of Gson's default (de)serialization, so it is null on any item just
     * parsed from a response.
     */
    public transient Callback callback;

    public interface Callback {
        void onItemClicked(InviteReturnRecordListItem item);
    }

    @Override
    public String getViewHandlerName() {
        return InviteReturnRecordItemHolder.class.getName();
    }

    public String getAccount() {
        return account;
    }

    public String getState() {
        return state;
    }

    public long getDate() {
        return date;
    }

    public Double getBrokeragePoint() {
        return brokeragePoint;
    }

    public Double getBrokerageAmount() {
        return brokerageAmount;
    }
}
