/*
 * Adds a three-level string-keyed detail map and a list of margin balance detail records to the
 * base asset totals. Lombok supplies accessors, and callSuper makes equality include the parent's
 * totals.
 */
package com.renbetec.account.entity;

import com.renbetec.finance.bean.MarginBalanceDetailInfo;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@Data
@ToString
public class MarginBalanceDataTotal extends BaseAssetTotal {

    private Map<String, Map<String, Map<String, String>>> detailAsset;

    private List<MarginBalanceDetailInfo> marginBalanceDetailInfos;
}
