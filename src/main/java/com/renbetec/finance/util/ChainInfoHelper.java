package com.renbetec.finance.util;

import android.text.TextUtils;

import com.renbetec.currencyconfig.bean.ChainInfo;

import java.util.List;

/**
 * Helper class for chain information operations
 */
public class ChainInfoHelper {
    /**
     * Placeholder inside deposit descriptions; getDepositDescText turns each occurrence into a
     * newline.
     */
    private static String LINE_BREAK_MARKER = "!>_<!";

    /**
     * Find the chain that supports deposit
     * Prioritizes default chain that supports deposit, otherwise returns any chain that supports deposit
     */
    public static ChainInfo findDepositChain(List<ChainInfo> chainInfos) {
        // A null or empty list gives null. In every finder below, null entries are skipped, the
        // first match in list order wins, and null comes back when nothing matches.
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        ChainInfo fallback = null;
        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null) {
                if (chainInfo.isDepositEnable() && chainInfo.isDefaultChain()) {
                    return chainInfo;
                }
                if (chainInfo.isDepositEnable() && fallback == null) {
                    fallback = chainInfo;
                }
            }
        }
        return fallback;
    }

    /**
     * Find the default chain
     */
    public static ChainInfo findDefaultChain(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null && chainInfo.isDefaultChain() && chainInfo.isDefaultChain()) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * Determine if this chain supports deposit
     */
    public static boolean canDeposit(ChainInfo chainInfo) {
        return chainInfo != null && chainInfo.isDepositEnable();
    }

    /**
     * Determine if this chain supports withdraw
     */
    public static boolean canWithdraw(ChainInfo chainInfo) {
        return chainInfo != null && chainInfo.isWithdrawEnable();
    }

    /**
     * Find the chain that supports withdraw
     */
    public static ChainInfo findWithdrawChain(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null && chainInfo.isWithdrawEnable()) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * Find the new chain
     */
    public static ChainInfo findNewChain(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        for (ChainInfo chainInfo : chainInfos) {
            // Case-sensitive match on "new". A chain whose type is null matches neither this nor
            // findOldChain.
            if (chainInfo != null && "new".equals(chainInfo.getChainType())) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * Find the old chain
     */
    public static ChainInfo findOldChain(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null && "old".equals(chainInfo.getChainType())) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * Find the first non-null chain
     */
    public static ChainInfo findFirstChain(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return null;
        }

        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * Check if has both old and new chains
     */
    public static boolean hasOldAndNewChains(List<ChainInfo> chainInfos) {
        if (chainInfos == null || chainInfos.isEmpty()) {
            return false;
        }

        boolean hasOldChain = false;
        boolean hasNewChain = false;

        for (ChainInfo chainInfo : chainInfos) {
            if (chainInfo != null) {
                if ("old".equals(chainInfo.getChainType())) {
                    hasOldChain = true;
                } else if ("new".equals(chainInfo.getChainType())) {
                    hasNewChain = true;
                }
            }
        }

        // Holds only for exactly two entries, one "old" and one "new". Null entries count toward
        // size. For example, [old, new, new] gives false because the size is 3.
        return chainInfos.size() == 2 && hasNewChain && hasOldChain;
    }

    /**
     * Check if list is null or its size is 0 or 1
     */
    public static boolean hasAtMostOneChain(List<ChainInfo> chainInfos) {
        // A null list counts as having at most one chain.
        return chainInfos == null || chainInfos.size() <= 1;
    }

    /**
     * Check if it needs chain selection (list size >= 2 and not old/new combination)
     */
    public static boolean needsChainSelection(List<ChainInfo> chainInfos) {
        // Two or more chains need a choice unless they are exactly the old/new pair. For example,
        // [old, new] gives false and [old, new, other] gives true.
        if (chainInfos == null || chainInfos.size() < 2) {
            return false;
        }
        boolean hasOldAndNew = hasOldAndNewChains(chainInfos);
        return !hasOldAndNew;
    }

    /**
     * Check if it's a one-off address
     */
    public static boolean isOneOffAddress(ChainInfo chainInfo) {
        return chainInfo != null && chainInfo.isAddrOneoff();
    }

    /**
     * Check if it requires address tag
     */
    public static boolean requiresAddressTag(ChainInfo chainInfo) {
        return chainInfo != null && chainInfo.isAddrWithTag();
    }

    /**
     * Get withdraw precision for the chain
     */
    public static int getWithdrawPrecision(ChainInfo chainInfo) {
        // A null chain gives precision 0.
        return chainInfo != null ? chainInfo.getWithdrawPrecision() : 0;
    }

    /**
     * Get deposit description text (handles line breaks)
     */
    public static String getDepositDescText(ChainInfo chainInfo) {
        // A null chain gives "". A chain whose description is null still returns null, because
        // TextUtils.isEmpty skips the replace.
        String descText = chainInfo == null ? "" : chainInfo.getDepositDesc();
        if (!TextUtils.isEmpty(descText)) {
            descText = descText.replace(LINE_BREAK_MARKER, "\n");
        }
        return descText;
    }

    /**
     * Get withdraw suspend description text
     */
    public static String getWithdrawSuspendText(ChainInfo chainInfo) {
        // Never returns null: a missing chain or description becomes "".
        if (chainInfo == null || chainInfo.getSuspendWithdrawDesc() == null) {
            return "";
        }
        return chainInfo.getSuspendWithdrawDesc();
    }

    /**
     * Get deposit suspend description text
     */
    public static String getDepositSuspendText(ChainInfo chainInfo) {
        if (chainInfo == null || chainInfo.getSuspendDepositDesc() == null) {
            return "";
        }
        return chainInfo.getSuspendDepositDesc();
    }
}
