/*
 * Holds the URL returned for the OTC face check, with Lombok accessors.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class FaceRiskPortalBean {
    private String liteUrl;
}
