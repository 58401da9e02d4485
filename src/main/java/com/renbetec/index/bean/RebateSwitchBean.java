package com.renbetec.index.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The tenant's invite settings: whether invite rebates and the rule page are on (1 on), the rule
 * page's address and the invite posters.
 */
@Data
public class RebateSwitchBean implements Serializable {
    private static final long serialVersionUID = -3052687771346629115L;
    private InviteBean invite;

    @Data
    public static class InviteBean implements Serializable {
        private static final long serialVersionUID = 1451609087418325873L;
        @SerializedName("rebate_switch")
        private int rebateSwitch;
        @SerializedName("rule_switch")
        private int ruleSwitch;
        @SerializedName("rule_address")
        private String ruleAddress;
        @SerializedName("poster_list")
        private List<PosterListBean> posterList;

        @Data
        public static class PosterListBean implements Serializable {
            private static final long serialVersionUID = 7346291587064271630L;
            private String img;
            private String title;
        }
    }
}
