/*
 * Row model for the invite ranking list that pairs one return detail with the callback the row
 * holder calls on tap, and names that holder as its view handler.
 */
package com.renbetec.invite.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.invite.data.InviteDetailCallback;
import com.renbetec.invite.viewholder.InviteRankingItemHolder;

import java.io.Serializable;

public class InviteRankingListItem implements ViewHandlerNamed, Serializable {

    private static final long serialVersionUID = 5391218002913236385L;
    public InviteReturnDetail inviteReturnDetail;
    public InviteDetailCallback callback;

    @Override
    public String getViewHandlerName() {
        return InviteRankingItemHolder.class.getName();
    }
}
