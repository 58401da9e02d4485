package com.renbetec.utils;

import com.meituan.android.walle.ChannelReader;
import com.renbetec.baselib.core.BaseApplication;

import java.io.File;
import java.util.Map;

/** The distribution channel the packer wrote into the APK signing block ("official" when none). */
public class ChannelUtils {

    private static final String DEFAULT_CHANNEL = "official";

    public static String getAppChannel() {
        Map<String, String> values = ChannelReader.getMap(new File(BaseApplication.getInstance().getApplicationInfo().sourceDir));
        String channel = values == null ? null : values.get("channel");
        return channel == null ? DEFAULT_CHANNEL : channel;
    }
}
