/*
 * Immutable text entry for one policy group row; its handler name routes it to
 * PolicyGroupItemHandler, which puts the text into the row view.
 */
package com.renbetec.points.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PolicyGroupItemHandler;

public class PolicyGroupItem implements ViewHandlerNamed {

    private String text;

    public PolicyGroupItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getViewHandlerName() {
        return PolicyGroupItemHandler.class.getName();
    }
}
