package com.renbetec.cloud.kyc.event;

/**
 * 删除支付方式事件
 *
 */

public class PayMethodDeletedEvent {
}
