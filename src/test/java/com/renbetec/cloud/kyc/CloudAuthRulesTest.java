/*
 * Plain JUnit checks without Android: the auth-type and level pairs that pass or fail, the
 * fallback of CloudAuthState when no type is set, and one valid and several invalid CBU and CUIT
 * strings.
 */
package com.renbetec.cloud.kyc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudAuthState;
import com.renbetec.cloud.kyc.util.PayMethodValidator;

import org.junit.Test;

/**
 * Verification-pass rules of the identity check and the CBU/CUIT check digits of form 5.
 */
public class CloudAuthRulesTest {

    /**
     * Sets only type and level, so isAuthPassed can depend on nothing else the bean holds.
     */
    private static CloudAuthBean auth(int type, int level) {
        CloudAuthBean bean = new CloudAuthBean();
        bean.setAuthType(type);
        bean.setAuthLevel(level);
        return bean;
    }

    @Test
    public void organisationPassesAtLevelOneOnly_individualFromLevelTwo() {
        assertTrue(auth(CloudAuthBean.AUTH_TYPE_ORGANIZATION, 1).isAuthPassed());
        assertFalse(auth(CloudAuthBean.AUTH_TYPE_ORGANIZATION, 2).isAuthPassed());
        assertFalse(auth(CloudAuthBean.AUTH_TYPE_INDIVIDUAL, 1).isAuthPassed());
        assertTrue(auth(CloudAuthBean.AUTH_TYPE_INDIVIDUAL, 2).isAuthPassed());
        // A type of 0 fails even at level 3.
        assertFalse(auth(0, 3).isAuthPassed());
    }

    @Test
    public void authState_unknownTypeUsesIndividualRule() {
        // No auth type is set here, so the individual rule applies and level 2 passes.
        CloudAuthState state = new CloudAuthState();
        state.setAuthLevel(2);
        assertTrue(state.isAuthPassed());
    }

    @Test
    public void cbuAndCuitCheckDigits() {
        assertTrue(PayMethodValidator.isValidCbu("2850590940090418135201"));
        // Changing only the last digit breaks the check digit, and dropping it leaves 21 digits,
        // which fails as well.
        assertFalse(PayMethodValidator.isValidCbu("2850590940090418135200"));
        assertFalse(PayMethodValidator.isValidCbu("285059094009041813520"));
        // The dashed form is accepted; the undashed string with a different last digit is refused.
        assertTrue(PayMethodValidator.isValidCuit("20-12345678-6"));
        assertFalse(PayMethodValidator.isValidCuit("20123456780"));
    }
}
