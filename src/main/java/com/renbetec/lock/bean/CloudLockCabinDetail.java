package com.renbetec.lock.bean;

import com.renbetec.account.entity.CloudContentDetailBean;

/**
 * A cabin's description page: the tenant page content that CloudContentDetailBean reads (title
 * and HTML content).
 */
public class CloudLockCabinDetail extends CloudContentDetailBean {
}
