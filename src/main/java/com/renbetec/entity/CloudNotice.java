/*
 * Carries a list of notice items; getItems returns null if none were set.
 */
package com.renbetec.entity;

import java.io.Serializable;
import java.util.List;

public class CloudNotice implements Serializable {

    private List<CloudNoticeItem> items;

    public List<CloudNoticeItem> getItems() {
        return items;
    }
}
