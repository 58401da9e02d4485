/*
 * Callback that receives a loaded invite-return detail.
 */
package com.renbetec.invite.data;

import com.renbetec.invite.bean.InviteReturnDetail;

public interface InviteDetailCallback {
    void onDetailLoaded(InviteReturnDetail inviteDetail);
}
