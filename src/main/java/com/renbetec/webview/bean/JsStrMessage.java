/*
 * A serializable JsMessage whose payload type is String.
 */
package com.renbetec.webview.bean;

import java.io.Serializable;

public class JsStrMessage extends JsMessage<String> implements Serializable {
    private static final long serialVersionUID = 1888856233365866617L;
}
