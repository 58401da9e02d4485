/*
 * Serializable record of a numeric level and five boolean permission flags. Lombok generates
 * accessors, naming the boolean getters isX, along with equality and toString.
 */
package com.renbetec.account.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class UserLevelAuthorityBean implements Serializable {

    private int level;

    private boolean otcTransaction;

    private boolean extractCoin;

    private boolean chargeCoin;

    private boolean legalDeposit;

    private boolean legalWithdraw;
}
