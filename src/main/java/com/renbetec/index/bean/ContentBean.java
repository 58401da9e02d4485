/*
 * Serializable holder of one content string, with Lombok-generated accessors.
 */
package com.renbetec.index.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ContentBean implements Serializable {
    String content;
}
