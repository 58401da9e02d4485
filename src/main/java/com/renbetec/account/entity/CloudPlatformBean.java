package com.renbetec.account.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

/**
 * The platform's footer links; "about" lists the platform info pages. An entry of type
 * "customPage" names its page by pageId, others by url.
 */
@Getter
public class CloudPlatformBean implements Serializable {
    private FooterLinksBean footerLinks;

    @Getter
    public static class FooterLinksBean implements Serializable {
        private List<AboutBean> about;

        @Getter
        public static class AboutBean implements Serializable {
            private String type;
            private String pageId;
            private String url;
            private String text;
        }
    }
}
