/*
 * Serializable banner entry holding a name, image URL, link URL and link type, with
 * Lombok-generated accessors.
 */
package com.renbetec.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudBannerItem implements Serializable {


    private static final long serialVersionUID = 4066797643385530179L;
    private String bannerName;
    private String imageUrl;
    private String linkUrl;
    private String linkType;
}
