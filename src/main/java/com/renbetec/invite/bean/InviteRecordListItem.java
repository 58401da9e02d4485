/*
 * Holds one invited user's record for the invite list. getViewHandlerName names
 * InviteRecordItemHolder as the row handler that displays it.
 */
package com.renbetec.invite.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.invite.viewholder.InviteRecordItemHolder;

/**
 * One invited user: account, registration time (ms) and state (1 = valid).
 */
public class InviteRecordListItem implements ViewHandlerNamed {
    private String accountName;
    private long registerTime;
    private int state;

    /**
     * This field is public and null until something assigns it. Because it is transient,
     * serialization skips it.
     */
    public transient Callback callback;

    public interface Callback {
        void onItemClicked(InviteRecordListItem item);
    }

    @Override
    public String getViewHandlerName() {
        return InviteRecordItemHolder.class.getName();
    }

    public String getAccountName() {
        return accountName;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public int getState() {
        return state;
    }
}
