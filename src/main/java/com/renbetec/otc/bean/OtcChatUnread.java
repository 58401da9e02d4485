/*
 * Unread chat message count for one OTC order.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class OtcChatUnread {
    private long orderId;
    private long unread;
}
