package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

/**
 * 级联 bean
 *
 */
public class CascadeBean implements Serializable {

    String name;
    String id;

}
