/*
 * Lombok user bean; isIsTradeBind adds a second getter name beside the one Lombok makes for
 * isTradeBind.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class UserVO {
    private long uid;
    private String userName;
    private int merchantLevel;
    private int realBind;
    private boolean isTradeBind;

    public boolean isIsTradeBind() {
        return isTradeBind;
    }
}
