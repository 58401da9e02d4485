package com.renbetec.webview.bean;

/** A message between the page's script and the app: what to do and its payload. */
public class JsMessage<T> {

    private String action;
    private T data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
