package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

public class CloudPayStatus implements Serializable {
    private long id;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
