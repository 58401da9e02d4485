/*
 * Reply to the agreement query, reusing the nested term and switch item types.
 */
package com.renbetec.bff.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AgreementBean implements Serializable {
    private TermsBean.TermItem termByType;
    private SwitchersBean.SwitchersItem switches;
}
