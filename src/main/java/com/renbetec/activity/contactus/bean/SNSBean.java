package com.renbetec.activity.contactus.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.activity.contactus.ContactUsItemDelegate;
import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The "SNS" app config: the contact channels listed on the contact-us screen. Each item has an
 * icon URL, names per language header, a type (1 image such as a QR code to save, 2 link,
 * 3 mail address) and its value.
 */
public class SNSBean implements Serializable {

    @SerializedName("SNS")
    private Sns sns;

    public Sns getSns() {
        return sns;
    }

    public static class Sns implements Serializable {

        private List<SNSItem> snsList;

        public List<SNSItem> getSnsList() {
            return snsList;
        }
    }

    public static class SNSItem implements ViewHandlerNamed, Serializable {

        private String icon;
        private String value;
        private int type;
        private Map<String, String> names;

        public String getIcon() {
            return icon;
        }

        public String getValue() {
            return value;
        }

        public int getType() {
            return type;
        }

        public Map<String, String> getNames() {
            return names;
        }

        @Override
        public String getViewHandlerName() {
            return ContactUsItemDelegate.class.getName();
        }
    }
}
