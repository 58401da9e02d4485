/*
 * Serializable base that holds total and net asset amounts as doubles, shared through protected
 * fields by the balance, legal and margin totals.
 */
package com.renbetec.account.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class BaseAssetTotal implements Serializable {

    private static final long serialVersionUID = 6361154256339381705L;

    protected double totalAsset;

    protected double netAsset;
}
