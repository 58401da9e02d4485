/*
 * Sends webpage and image shares to WeChat through the open SDK and turns the SDK's reply codes
 * into ShareBusEvent posts. Every instance uses one static IWXAPI, created on first use. The
 * static callback is replaced on each construction, so a reply is reported with the platform of
 * the most recently built instance. The order is: construct, call a share method, and then hand
 * the SDK response to onWeChatResponse for dispatch.
 */
package com.renbetec.social.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.social.share.HBShareHelper;
import com.renbetec.social.share.ShareHandler;
import com.renbetec.social.share.event.ShareBusEvent;
import com.renbetec.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WeChatShare extends ShareHandler {

    private HBShareHelper.Platform platform;

    /**
     * Created once with the first context passed to getApi; contexts passed later are ignored.
     */
    private static IWXAPI api;
    /**
     * Overwritten by every constructor call; onWeChatResponse does nothing while it is null.
     */
    private static ShareCallback callback;

    public static IWXAPI getApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        }
        return api;
    }

    public static void onWeChatResponse(SendMessageToWX.Resp response) {
        if (callback != null) {
            // Only -4, 0 and -2 are mapped; any other code reaches no callback and posts no event.
            switch (response.errCode) {
                // auth denied
                case -4:
                    callback.onFailure(new Exception("BaseResp.ErrCode.ERR_AUTH_DENIED"));
                    break;
                // ok
                case 0:
                    callback.onSuccess();
                    break;
                // user cancelled
                case -2:
                    callback.onCancel();
                    break;
            }
        }
    }


    public WeChatShare(Context context, final HBShareHelper.Platform platform) {
        super(context);
        this.platform = platform;
        this.installed = getApi(context).isWXAppInstalled();
        // Each handler posts the platform captured here, not the platform of the instance that
        // sent the request.
        callback = new ShareCallback(platform) {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new ShareBusEvent(platform, ShareBusEvent.Type.SUCCESS));
            }

            @Override
            public void onFailure(Exception e) {
                EventBus.getDefault().post(new ShareBusEvent(platform, ShareBusEvent.Type.FAILURE));
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new ShareBusEvent(platform, ShareBusEvent.Type.CANCEL));
            }
        };
    }

    @Override
    public void shareWebpage(String title, String describe, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = describe;

        // The app icon is PNG-encoded as the thumbnail and recycled once its bytes are copied. If
        // it fails to load, the message goes without a thumbnail.
        Bitmap thumb = BitmapUtils.loadResourceBitmap(HuobiApplication.getInstance2(), R.drawable.icon);
        if (thumb != null) {
            message.thumbData = BitmapUtils.toPngBytes(thumb);
            thumb.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus current milliseconds, for example "webpage" followed by the time,
        // keeps transactions apart unless two are built in the same millisecond.
        req.transaction = buildWebpageTransaction();
        req.message = message;
        req.scene = getScene(platform);

        getApi(context).sendReq(req);
    }

    @Override
    public void shareImage(String title, String path) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = image;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildImageTransaction();
        req.message = message;
        req.scene = getScene(platform);

        getApi(context).sendReq(req);
    }

    private static String buildImageTransaction() {
        return "img" + System.currentTimeMillis();
    }

    private static String buildWebpageTransaction() {
        return "webpage" + System.currentTimeMillis();
    }

    /**
     * TYPE_WECHAT_MOMENTS posts to the timeline; every other platform goes to a chat session.
     */
    private static int getScene(HBShareHelper.Platform platform) {
        return platform == HBShareHelper.Platform.TYPE_WECHAT_MOMENTS
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }
}
