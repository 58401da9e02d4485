/*
 * Serializable Lombok data bean holding one amount as a string, with no-arg and all-args
 * constructors.
 */
package com.renbetec.market.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MarketExDetailData implements Serializable{
    private static final long serialVersionUID = -7967464466983773487L;

    private String amount;
}
