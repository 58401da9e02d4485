package com.renbetec.baselib.config2;

/**
 * Intent actions that open the main screen on one of its tabs.
 */
public class TabKeys {

    public static final String homeKey = "com.renbetec.action.TAB_HOME";
    public static final String marketsKey = "com.renbetec.action.TAB_MARKETS";
    public static final String proKey = "com.renbetec.action.TAB_PRO";
    public static final String marginKey = "com.renbetec.action.TAB_MARGIN";
    public static final String balanceKey = "com.renbetec.action.TAB_BALANCE";
    public static final String accountKey = "com.renbetec.action.TAB_ACCOUNT";
    /** Back to the main screen on the tab it shows. */
    public static final String currentTabKey = "com.renbetec.action.TAB_CURRENT";
}
