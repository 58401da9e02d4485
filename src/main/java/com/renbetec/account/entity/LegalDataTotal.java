/*
 * Adds a double named totalBurrow, an integer-keyed two-level detail map and a list of legal
 * detail records to the base asset totals. Lombok equality with callSuper also compares the
 * parent's fields.
 */
package com.renbetec.account.entity;

import com.renbetec.finance.bean.LegalDetailInfo;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@Data
@ToString
public class LegalDataTotal extends BaseAssetTotal {
    private double totalBurrow;

    private Map<Integer, Map<Integer, String>> detailAsset;

    private List<LegalDetailInfo> detailInfos;
}
