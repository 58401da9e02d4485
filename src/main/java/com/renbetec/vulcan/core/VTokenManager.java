/*
 * Derives a device token by hashing a device identifier with the build brand, and saves it in a
 * private preference file. getVToken reuses the saved token and only generates one when none is
 * stored.
 */
package com.renbetec.vulcan.core;

import android.content.Context;
import android.os.Build;

import com.renbetec.keystore.CryptoFailedException;
import com.renbetec.vulcan.log.Logger;
import com.renbetec.vulcan.prefs.PreferenceStore;
import com.renbetec.vulcan.utils.CryptoUtils;
import com.renbetec.vulcan.utils.DeviceInfoUtils;
import com.renbetec.vulcan.utils.EncodeUtils;
import com.renbetec.vulcan.utils.StringUtils;

/**
 * vToken管理类
 */
public class VTokenManager
{
    private static final String TAG = VTokenManager.class.getSimpleName();
    private PreferenceStore preferenceStore;

    private static class SingletonHolder
    {
        private final static VTokenManager INSTANCE = new VTokenManager();
    }

    public static VTokenManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private VTokenManager()
    {
        // Reads the SDK context on the first getInstance(), so VulcanSdk.initialize() must have
        // succeeded first; with no context, building the store fails.
        preferenceStore = PreferenceStore.getInstance(ContextProvider.getContext(), "huobi_vulcan_security_store");
    }

    /**
     * 生成vToken并保存
     *
     * @return vToken，无法确定种子时为null
     */
    public String generateVToken(Context context)
    {
        String seed = DeviceInfoUtils.getMacAddress(context);
        // Falls back in turn from MAC address to Android ID to device ID, treating empty values
        // and the fixed strings listed here as unusable.
        if (StringUtils.isEmpty(seed) || "02:00:00:00:00:00".equalsIgnoreCase(seed))
        {
            seed = DeviceInfoUtils.getAndroidId(context);
            if (StringUtils.isEmpty(seed) || "9774d56d682e549c".equalsIgnoreCase(seed)
                    || "0000000000000000".equalsIgnoreCase(seed))
            {
                seed = DeviceInfoUtils.getDeviceId();
                if (StringUtils.isEmpty(seed))
                {
                    Logger.error(TAG, "The seed cannot be determined.");
                    return null;
                }
            }
        }
        // The seed and the brand are each digested and encoded, the two results are concatenated,
        // and that string is digested and encoded again. The token is therefore the same for a
        // given seed and brand.
        String salt = Build.BRAND;
        String b1 = EncodeUtils.encode(CryptoUtils.digest(seed));
        String b2 = EncodeUtils.encode(CryptoUtils.digest(salt));
        String vToken = EncodeUtils.encode(CryptoUtils.digest(b1 + b2));
        Logger.debug(TAG, "genVToken(seed=" + seed + ", salt=" + salt + ") =>" + vToken);

        if (!StringUtils.isEmpty(vToken))
        {
            StringBuilder stringBuilder = new StringBuilder(vToken);
            // A second entry is saved with the form token||<current millis>||1.0.2.
            String ext = stringBuilder.append("||")
                    .append(System.currentTimeMillis())
                    .append("||")
                    .append("1.0.2")
                    .toString();
            preferenceStore.putString("hb_vtoken", vToken)
                    .putString("hb_vtoken_EXT", ext);
        }
        return vToken;
    }

    /**
     * 获取已保存的vToken，不存在时生成
     */
    public String getVToken(Context context)
    {
        String vToken;
        if (preferenceStore.contains("hb_vtoken"))
        {
            // If reading throws CryptoFailedException, an empty string is returned and no new
            // token is generated.
            vToken = "";
            try
            {
                vToken = preferenceStore.getString("hb_vtoken", "");
            }
            catch (CryptoFailedException ignored)
            {
            }
        }
        else
        {
            // May be null when no seed is found; nothing is stored then, so the next call tries
            // again.
            vToken = generateVToken(context);
        }
        return vToken;
    }
}
