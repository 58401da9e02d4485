/*
 * Holds one country entry that Gson reads from JSON. Through ViewHandlerNamed, it names
 * AreaCodeItem as the class that handles its view.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.login.presenter.AreaCodeItem;

public class CountryInfo implements ViewHandlerNamed {

    @SerializedName("area_code")
    private String areaCode;
    @SerializedName("name_cn")
    private String nameCn;
    @SerializedName("name_en")
    private String nameEn;
    /**
     * This is a primitive int, so a missing "country_id" key leaves it at 0 rather than null.
     */
    @SerializedName("country_id")
    private int countryId;

    public String getAreaCode() {
        return areaCode;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getCountryId() {
        return countryId;
    }

    @Override
    public String getViewHandlerName() {
        return AreaCodeItem.class.getName();
    }
}
