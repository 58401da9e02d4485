/*
 * Holds a start time, an end time and a HadaxAllowBean as plain fields with no checks.
 */
package com.renbetec.trade.bean;

/**
 * 保存起止时间与 HADAX 准入信息
 */
public class TradeSyncState {
    /**
     * 开始时间
     */
    private long startedAt;

    /**
     * 结束时间
     */
    private long endedAt;

    private HadaxAllowBean allowBean;

    /**
     * Keeps the reference as given, so later changes to that bean show through getAllowBean.
     */
    public void setAllowBean(HadaxAllowBean allowBean) {
        this.allowBean = allowBean;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public HadaxAllowBean getAllowBean() {
        return allowBean;
    }
}
