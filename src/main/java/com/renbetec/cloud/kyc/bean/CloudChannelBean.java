package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

/**
 * Lombok generates accessors, and equality compares all five fields.
 */
@EqualsAndHashCode
public class CloudChannelBean implements Serializable {
    private String channel;
    private String displayName;
    private String type;
    private int condition;
    private String formCode;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }
}
