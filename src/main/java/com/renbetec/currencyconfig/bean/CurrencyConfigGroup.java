/*
 * Holds one group id together with its list of symbol configs; a null Long id throws
 * NullPointerException when unboxed.
 */
package com.renbetec.currencyconfig.bean;

import java.util.List;

/**
 * @className CurrencyConfigGroup
 * @desc 分组id和对应的数据
 */
public class CurrencyConfigGroup {
    public long groupId;
    public List<? extends SymbolInfo> configs;

    public CurrencyConfigGroup(Long groupId, List<? extends SymbolInfo> configs) {
        this.groupId = groupId;
        this.configs = configs;
    }
}
