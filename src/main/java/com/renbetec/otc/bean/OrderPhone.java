/*
 * Pairs a phone number with a secretNo; Lombok's @Data generates accessors and equality.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class OrderPhone {
    private String phone;
    private String secretNo;
}
