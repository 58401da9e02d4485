/*
 * Extends the base notice with a publish time, a language and the integers top and weight.
 * getWebUrl builds the notice detail page address from a host, a language path segment and the
 * inherited id. The host is a fixed value when SystemProps.isAllowed() is true and
 * ApiConstants.webUrl otherwise.
 */
package com.renbetec.entity;

import android.text.TextUtils;

import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.SystemProps;
import com.renbetec.constants.ApiConstants;

public class CloudNoticeItem extends BaseTopNotice {
    private static final long serialVersionUID = 2116343999592951498L;

    private String publishedAt;
    private String language;
    private int top;
    private int weight;

    @Override
    public String getWebUrl() {
        String url;
        if (SystemProps.isAllowed()) {
            url = "https://www.exchange.example";
        } else {
            url = ApiConstants.webUrl;
        }
        String format;
        // With no language set, the segment follows the app locale: a Chinese locale gives zh-cn
        // and any other gives en-us, so id 42 yields an address ending in
        // /zh-cn/notice/detail/m/#id=42.
        if (TextUtils.isEmpty(language)) {
            if (LocaleManager.getInstance().isChinese()) {
                format = String.format("%s/zh-cn/notice/detail/m/#id=%s", url, id);
            } else {
                format = String.format("%s/en-us/notice/detail/m/#id=%s", url, id);
            }
        } else {
            // e.g. "zh_CN" becomes "zh-cn"
            String[] split = language.split("_");
            String languageStr = "";
            if (split != null) {
                // Parts are lowercased and joined with hyphens, so a value without an underscore,
                // such as en, is used as-is in lowercase.
                for (int i = 0; i < split.length; i++) {
                    languageStr += split[i].toLowerCase();
                    if (i < split.length - 1) {
                        languageStr = languageStr + "-";
                    }
                }
            } else {
                languageStr = language;
            }
            format = String.format("%s/%s/notice/detail/m/#id=%s", url, languageStr, id);
        }
        return format;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getTop() {
        return this.top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
