/*
 * Extends the shared total and net asset figures with a two-level string-keyed detail map and a
 * list of balance detail records. Lombok supplies accessors, and equality also compares the
 * parent's totals.
 */
package com.renbetec.account.entity;

import com.renbetec.finance.bean.BalanceDetailInfo;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@Data
@ToString
public class BalanceDataTotal extends BaseAssetTotal {
    private Map<String, Map<String, String>> detailAsset;

    private List<BalanceDetailInfo> balanceDetailInfos;
}
