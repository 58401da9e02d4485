/*
 * Immutable text entry for one policy child row; its handler name routes it to
 * PolicyChildItemHandler, which puts the text into the row view.
 */
package com.renbetec.points.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PolicyChildItemHandler;

public class PolicyChildItem implements ViewHandlerNamed {

    private String text;

    public PolicyChildItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getViewHandlerName() {
        return PolicyChildItemHandler.class.getName();
    }
}
