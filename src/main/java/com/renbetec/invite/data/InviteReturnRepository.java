/*
 * Static entry points for the invite and rebate feature. Each request method builds a Retrofit
 * service through ApiRequestFactory for one backend and composes the response transformer chosen
 * for that service, returning an Observable for the caller to subscribe to. A default
 * shared-preferences flag records whether the share-to-friend feature has been used.
 * fetchRebateSwitch subscribes once itself to cache its result in the static rebateSwitch field,
 * and it also returns the underlying service observable.
 */
package com.renbetec.invite.data;

import com.renbetec.baselib.util.SpUtils;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.api.InviteReturnPhpService;
import com.renbetec.invite.api.InviteReturnProService;
import com.renbetec.invite.api.InviteReturnUcService;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.bean.InviteRecordListItem;
import com.renbetec.invite.bean.InviteReturnRank;
import com.renbetec.invite.bean.InviteReturnRecordListItem;
import com.renbetec.invite.bean.InviteReturnSum;
import com.renbetec.invite.bean.InviterInfo;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class InviteReturnRepository {

    /**
     * Null until the subscription in fetchRebateSwitch delivers a value; being public, it can also
     * be assigned directly.
     */
    public static RebateSwitchBean rebateSwitch;

    /**
     * May return null before the first fetch completes or when it failed.
     */
    public static RebateSwitchBean getRebateSwitch() {
        return rebateSwitch;
    }

    public static Observable<InviteReturnRank> getInviteReturnRank(Map<String, Object> params) {
        return ApiRequestFactory.createPro(InviteReturnProService.class)
            .getInviteReturnRank(params)
            .compose(ApiRequestFactory.stringStatusTransformer());
    }

    public static Observable<InviterInfo> getInviterInfo() {
        // Built with createPhp and paired with ucIntCodeTransformer, which matches the
        // UcIntCodeResponse types the service declares.
        return ApiRequestFactory.createPhp(InviteReturnUcService.class)
            .getInviterInfo()
            .compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public static Observable<InviteReturnSum> getInviteReturnSum() {
        return ApiRequestFactory.createPro(InviteReturnProService.class)
            .getInviteReturnSum()
            .compose(ApiRequestFactory.stringStatusTransformer());
    }

    /**
     * type is sent to the service as its state query parameter.
     */
    public static Observable<List<InviteRecordListItem>> getInviteRecordList(int type, int offset, int limit) {
        return ApiRequestFactory.createPhp(InviteReturnUcService.class)
            .getInviteRecordList(type, offset, limit)
            .compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public static Observable<List<InviteReturnRecordListItem>> getReturnRecordList(Map<String, Object> params) {
        return ApiRequestFactory.createPro(InviteReturnProService.class)
            .getReturnRecordList(params)
            .compose(ApiRequestFactory.stringStatusTransformer());
    }

    // 是否使用分享好友功能
    private static final String SP_KEY_INVITE_RETURN_HAS_USED_SHARE_FRIEND = "sp_key_invite_return_has_used_share_friend";

    public static boolean hasUsedShareFriend() {
        // Returns false when the flag has never been stored.
        return SpUtils.getDefaultBoolean(SP_KEY_INVITE_RETURN_HAS_USED_SHARE_FRIEND, false);
    }

    public static void setHasUsedShareFriend(boolean hasUsed) {
        SpUtils.putDefaultBoolean(SP_KEY_INVITE_RETURN_HAS_USED_SHARE_FRIEND, hasUsed);
    }

    // 邀请好友的海报
    public static Observable<ArrayList<InvitePosterItem>> getInvitePoster() {
        // Built with createSecondary and intStatusTransformer, which matches the IntStatusResponse
        // the poster service declares.
        return ApiRequestFactory.createSecondary(InviteReturnPhpService.class)
            .getInvitePoster()
            .compose(ApiRequestFactory.intStatusTransformer());
    }

    public static Observable<RebateSwitchBean> fetchRebateSwitch() {
        Observable<RebateSwitchBean> observable = ApiRequestFactory.createUserCenter(HbCloudService.class)
            .getRebateSwitch();

        // This internal subscription runs the request with IO-to-main scheduling, passing null for
        // the lifecycle argument, and only onNext writes the cache.
        observable.compose(RxTransformers.applyIoToMainWithLifecycle(null))
            .subscribe(new CallbackSubscriber<RebateSwitchBean>() {
                @Override
                public void onNext(RebateSwitchBean switchBean) {
                    setRebateSwitch(switchBean);
                }

                public void setRebateSwitch(RebateSwitchBean switchBean) {
                    // Writes the outer static field, which getRebateSwitch then returns.
                    InviteReturnRepository.rebateSwitch = switchBean;
                }
            });

        // Returns the raw service observable, without the scheduling transformer applied above.
        return observable;
    }

}
