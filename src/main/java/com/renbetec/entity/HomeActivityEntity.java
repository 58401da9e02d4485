package com.renbetec.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.index.adapter.IndexGalleryItem;

import java.io.Serializable;

/**
 * A promotion on the home page gallery: image, title, text and the page it opens.
 */
public class HomeActivityEntity implements ViewHandlerNamed, Serializable {

    private String title;
    private String url;
    private String img;
    private String describe;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getDescribe() {
        return describe;
    }

    @Override
    public String getViewHandlerName() {
        return IndexGalleryItem.class.getName();
    }
}
