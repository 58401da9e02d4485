package com.renbetec.otc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * An OTC order: status 0 created, 1 paid, 2 released, 3 cancelled, 4 appealed; payTerm in
 * minutes, times and now in ms.
 */
@Data
public class OtcOrderBean implements Serializable {
    private long id;
    private String orderNo;
    private BigDecimal amount;
    private BigDecimal quantity;
    private BigDecimal price;
    private String coinName;
    private String currency;
    private int status;
    private int payTerm;
    private String payCode;
    private long gmtCreate;
    private long gmtModified;
    private long gmtResetCancel;
    private long now;
    private long tradeUid;
    private String tradeUserName;
    private boolean seller;
}
