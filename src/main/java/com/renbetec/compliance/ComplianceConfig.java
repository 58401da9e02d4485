/*
 * Saves the current time in milliseconds under a key in the "user_config" preferences, as the
 * record that the Japan compliance notice was confirmed.
 */
package com.renbetec.compliance;

import com.renbetec.baselib.util.PrefUtil;

public class ComplianceConfig {

    /**
     * 记录确认日本合规提示的时间
     */
    public static void recordJapanComplianceTime() {
        PrefUtil.putLong("user_config", "SHOW_JAPAN_COMPLIANCE_TIME", System.currentTimeMillis());
    }
}
