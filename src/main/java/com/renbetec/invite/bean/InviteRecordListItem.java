package com.renbetec.invite.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.invite.viewholder.InviteRecordItemHolder;

import lombok.Getter;

/**
 * One invited user: account, registration time (ms) and state (1 = valid).
 */
@Getter
public class InviteRecordListItem implements ViewHandlerNamed {
    private String accountName;
    private long registerTime;
    private int state;

    public transient Callback callback;

    public interface Callback {
        void onItemClicked(InviteRecordListItem item);
    }

    @Override
    public String getViewHandlerName() {
        return InviteRecordItemHolder.class.getName();
    }
}
