/*
 * Serializable wrapper around a list of home activity entries. The plain getter and setter store
 * and return the list reference as given, without copying it or checking for null.
 */
package com.renbetec.account.entity;

import com.renbetec.entity.HomeActivityEntity;

import java.io.Serializable;
import java.util.List;

public class HomeActivityEntityResponse implements Serializable {
    private static final long serialVersionUID = 7062027135907769936L;

    private List<HomeActivityEntity> adList;

    public List<HomeActivityEntity> getAdList() {
        return adList;
    }

    public void setAdList(List<HomeActivityEntity> adList) {
        this.adList = adList;
    }
}
