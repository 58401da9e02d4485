package com.renbetec.recharge.event;

/**
 * 倒计时结束时发送，用于刷新数据
 */

public class RefreshEvent {
}
