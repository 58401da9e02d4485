/*
 * Holds the result of getPrimeBrandConfig: an outer object whose single brandConfig field carries
 * the brand name and the major and minor logo strings.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

public class PrimeBrandConfigBean implements Serializable {

    /**
     * Null until set, so getBrandConfig can return null.
     */
    private BrandConfigBean brandConfig;

    public BrandConfigBean getBrandConfig() {
        return brandConfig;
    }

    public void setBrandConfig(BrandConfigBean brandConfig) {
        this.brandConfig = brandConfig;
    }

    /**
     * Also Serializable, because the outer class holds it as a field and Java serialization of the
     * outer object would fail otherwise.
     */
    public static class BrandConfigBean implements Serializable {

        private String brandName;
        private String majorLogo;
        private String minorLogo;

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getMajorLogo() {
            return majorLogo;
        }

        public void setMajorLogo(String majorLogo) {
            this.majorLogo = majorLogo;
        }

        public String getMinorLogo() {
            return minorLogo;
        }

        public void setMinorLogo(String minorLogo) {
            this.minorLogo = minorLogo;
        }
    }
}
