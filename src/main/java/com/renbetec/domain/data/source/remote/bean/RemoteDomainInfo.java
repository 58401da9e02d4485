/*
 * Holds a domain list payload read by Gson, which maps the JSON keys priority_cn,
 * priority_overseas and list onto these fields through SerializedName.
 */
package com.renbetec.domain.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RemoteDomainInfo implements Serializable {


    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = -8100282455675877509L;

    @SerializedName("priority_cn")
    private String priorityCn;
    @SerializedName("priority_overseas")
    private String priorityOverseas;
    /**
     * Null when the JSON omits the key, since no default is assigned.
     */
    @SerializedName("list")
    private List<String> list;

    public String getPriorityCn() {
        return priorityCn;
    }

    public void setPriorityCn(String priorityCn) {
        this.priorityCn = priorityCn;
    }

    public String getPriorityOverseas() {
        return priorityOverseas;
    }

    public void setPriorityOverseas(String priorityOverseas) {
        this.priorityOverseas = priorityOverseas;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
