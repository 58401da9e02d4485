package com.renbetec.account.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The platform's footer links; "about" lists the platform info pages. An entry of type
 * "customPage" names its page by pageId, others by url.
 */
public class CloudPlatformBean implements Serializable {
    private FooterLinksBean footerLinks;

    public static class FooterLinksBean implements Serializable {
        private List<AboutBean> about;

        public static class AboutBean implements Serializable {
            private String type;
            private String pageId;
            private String url;
            private String text;

            public String getType() {
                return type;
            }

            public String getPageId() {
                return pageId;
            }

            public String getUrl() {
                return url;
            }

            public String getText() {
                return text;
            }
        }

        public List<AboutBean> getAbout() {
            return about;
        }
    }

    public FooterLinksBean getFooterLinks() {
        return footerLinks;
    }
}
