package com.renbetec.invite.bean;

import java.util.List;

/**
 * The rebate ranking, best first.
 */
public class InviteReturnRank {
    private List<InviteReturnDetail> rankList;

    public List<InviteReturnDetail> getRankList() {
        return rankList;
    }
}
