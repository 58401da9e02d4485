package com.renbetec.invite.bean;

import java.util.List;

import lombok.Getter;

/**
 * The rebate ranking, best first.
 */
@Getter
public class InviteReturnRank {
    private List<InviteReturnDetail> rankList;
}
