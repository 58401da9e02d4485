/*
 * Lombok @Data holder for the slider id and token that getSliderAlitoken returns.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AlitokenBean implements Serializable {
    String sliderId;
    String sliderToken;
}
