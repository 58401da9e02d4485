package com.renbetec.cloud.kyc.util;

/**
 * Check digits of Argentine bank data: the CBU (22 digits: bank and branch block with its check
 * digit, account block with its check digit) and the CUIT/CUIL (11 digits, modulo 11).
 */
public class PayMethodValidator {

    private static final int[] CBU_WEIGHTS = {3, 1, 7, 9};
    private static final int[] CUIT_WEIGHTS = {5, 4, 3, 2, 7, 6, 5, 4, 3, 2};

    public static boolean isValidCbu(String cbu) {
        return cbu != null && cbu.matches("\\d{22}") && blockValid(cbu.substring(0, 8)) && blockValid(cbu.substring(8));
    }

    /**
     * The last digit checks the others, weighted 3,1,7,9 from the right.
     */
    private static boolean blockValid(String block) {
        int sum = 0;
        int last = block.length() - 1;
        for (int i = 0; i < last; i++) {
            sum += (block.charAt(last - 1 - i) - '0') * CBU_WEIGHTS[i % 4];
        }
        return (10 - sum % 10) % 10 == block.charAt(last) - '0';
    }

    public static boolean isValidCuit(String cuit) {
        if (cuit == null) {
            return false;
        }
        String digits = cuit.replace("-", "");
        if (!digits.matches("\\d{11}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += (digits.charAt(i) - '0') * CUIT_WEIGHTS[i];
        }
        int check = 11 - sum % 11;
        if (check == 11) {
            check = 0;
        }
        return check != 10 && check == digits.charAt(10) - '0';
    }
}
