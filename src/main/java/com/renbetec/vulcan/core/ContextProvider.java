/*
 * Gives static access to the context held by VulcanSdk, which is null before initialization.
 */
package com.renbetec.vulcan.core;

import android.content.Context;

import com.renbetec.vulcan.VulcanSdk;

public class ContextProvider
{
    /**
     * 获取应用上下文
     *
     * @return Context 应用程序上下文
     */
    public static Context getContext()
    {
        return VulcanSdk.getInstance().getContext();
    }

}
