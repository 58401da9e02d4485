package com.renbetec.lock.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * A cabin's description page (tenant page content): its title and HTML content.
 */
@Data
public class CloudLockCabinDetail implements Serializable {
    private int id;
    private String title;
    private String content;
}
