/*
 * Passes WeChat's callback intents, on creation or on redelivery, to the share API, which calls
 * onReq or onResp. A share response goes on to WeChatShare, and either callback finishes the
 * screen.
 */
package com.renbetec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renbetec.social.share.wechat.WeChatShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** WeChat calls this screen with the result of a share; it hands the result on and closes. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the redelivered one.
        setIntent(intent);
        WeChatShare.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are not forwarded, but the screen still closes.
        if (resp instanceof SendMessageToWX.Resp) {
            WeChatShare.onWeChatResponse((SendMessageToWX.Resp) resp);
        }
        finish();
    }
}
