package com.renbetec.account.ui;

/**
 * A SecurityStrategyCallback that also names the sheet's title and subtitle (null keeps the
 * sheet's own); the subtitle is shown as the sheet's tip.
 */
public abstract class SecurityStrategyCallback2 extends SecurityStrategyCallback {

    public String getTitle() {
        return null;
    }

    public String getSubTitle() {
        return null;
    }

    @Override
    public boolean hasTip() {
        return getSubTitle() != null;
    }

    @Override
    public String getTip() {
        return getSubTitle();
    }
}
