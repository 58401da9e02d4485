/*
 * Maps OTC API error codes to user-facing dialogs and navigation. requestTicket loads a ticket for
 * an ad and hands it to an AdTicketCallback. When the server answers with an API error, it first
 * offers the error to handleErrorCode and falls back to the subscriber's default handling only
 * when that returns false. handleErrorCode rewrites the server message, parses the code, and then
 * either opens login, shows a dialog whose buttons track clicks and open a settings, order,
 * verification or web screen, or declines so the caller handles the error.
 */
package com.renbetec.otc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.bean.UserInfo;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.OTCWebActivity;
import com.renbetec.otc.ui.OrderListActivity;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

public class OtcErrorHandler {

    public static void requestTicket(Context context, Ads ads, HuobiView view, AdTicketCallback callback) {
        // ads must not be null, because its id is read before any request is made; the same view
        // backs both the lifecycle transformer and the ProgressSubscriber.
        OtcRemoteApi.loadOrderTicket(ads.getId()).compose(RxTransformers.applyIoToMainWithLifecycle(view)).subscribe(new ProgressSubscriber<OtcAdTicket>(view) {
            @Override
            public void onNext(OtcAdTicket bean) {
                // The superclass runs first, then the callback, which may be null when the caller
                // only wants errors handled.
                super.onNext(bean);
                if (callback != null) {
                    callback.onTicketReceived(bean);
                }
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                // No ErrorCallback is passed here, so codes 10012 and 10013 go straight to the
                // default handling.
                boolean isHandled = handleErrorCode(context, view, e, callback, null);
                if (!isHandled) {
                    super.handleApiError(e);
                }
            }
        });
    }

    // Returns false when the error is left to the caller's default handling
    public static boolean handleErrorCode(Context context, HuobiView view, APIStatusErrorException e, AdTicketCallback ticketCallback, ErrorCallback errorCallback) {
        int code;
        String msg = e.getErrMsg();
        String name = context.getString(R.string.otc_kyc_name);
        String name2b = context.getString(R.string.otc_kyc_2b_name);
        // Every occurrence of the otc_kyc_name string in the message is replaced by
        // otc_kyc_2b_name before any dialog shows it; a null message is left as it is.
        if (msg != null) {
            if (msg.contains(name)) {
                msg = msg.replace(name, name2b);
            }
        }
        // code is assigned only once, so it stays effectively final and the dialog lambdas below
        // can read it to choose tracking labels.
        code = Integer.valueOf(e.getErrCode());
        switch (code) {
            case 401:
                // The context must be an Activity in this case, because it is cast to one before
                // login opens.
                LoginNavigator.getInstance().openLogin(((Activity) context), new JumpTarget(null, null));
                return true;
            case 1000:
                // Every two-button dialog follows the same shape: the first handler dismisses,
                // sometimes also tracking a cancel click, and the second dismisses and navigates.
                // Each of these cases returns true, so the caller does nothing more.
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.otc_ppace_order_dialog_btn_cancel), context.getString(R.string.otc_ppace_order_dialog_btn_auth),
                        (dialog, which) -> {
                            dialog.dismiss();
                            OtcTracker.trackClick(context, "vertification_cancel");
                        },
                        (dialog, which) -> {
                            OtcTracker.trackClick(context, "vertification_confirm");
                            dialog.dismiss();
                            context.startActivity(new Intent(context, UserCenterActivity.class));
                        });
                return true;
            case 600:
                DialogUtils.showTwoButtonDialog(context, context.getResources().getString(R.string.otc_verify_dialog_title), context.getResources().getString(R.string.otc_verify_dialog_content), context.getResources().getString(R.string.otc_verify_dialog_cancel),
                        context.getResources().getString(R.string.otc_verify_dialog_submit), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onNegativeBtnClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveBtnClick(DialogInterface dialog, int which) {
                                // The face risk portal is fetched only after the user confirms,
                                // and its lite URL is then opened in OTCWebActivity.
                                OtcRemoteApi.loadFaceRiskPortal()
                                        .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                                        .subscribe(CallbackSubscriber.create(faceRiskBean -> OTCWebActivity.start(context, "", faceRiskBean.getLiteUrl(), "", false, true)));
                            }
                        });
                return true;
            // 1001, 10011, 1010 and 1016 all open TradeSettingActivity.
            case 1001:
            case 10011:
                // 1001 and 10011 start TradeSettingActivity directly, while 1010 and 1016 reach it
                // through OtcPayMethodRepository.openTradeSettings.
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.otc_ppace_order_dialog_btn_cancel), context.getString(R.string.otc_ppace_order_dialog_btn_setting),
                        (dialog, which) -> dialog.dismiss(),
                        (dialog, which) -> {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, TradeSettingActivity.class));
                        });
                return true;
            // 10008 sends the user to the order list instead, and uses a different label for the
            // dismiss button.
            case 10008:
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.allow_access_dialog_positive_btn), context.getString(R.string.otc_ppace_order_dialog_btn_go_handle),
                        (dialog, which) -> dialog.dismiss(),
                        (dialog, which) -> {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, OrderListActivity.class));
                        });
                return true;
            case 1010:
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.allow_access_dialog_positive_btn), context.getString(R.string.otc_ppace_order_dialog_btn_setting),
                        (dialog, which) -> dialog.dismiss(),
                        (dialog, which) -> {
                            dialog.dismiss();
                            OtcPayMethodRepository.openTradeSettings(context);
                        });
                return true;
            case 1013:
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.otc_ppace_order_dialog_btn_cancel), context.getString(R.string.otc_ppace_order_dialog_btn_setting),
                        (dialog, which) -> {
                            dialog.dismiss();
                            OtcTracker.trackClick(context, "bond_phone_cancel");
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, SecuritySetActivity.class));
                            // Only code 1013 tells the ticket callback that security settings were
                            // opened; no other case calls ticketCallback.
                            if (ticketCallback != null) {
                                ticketCallback.onSecuritySettingsOpened();
                            }
                            OtcTracker.trackClick(context, "bond_phone_confirm");
                        });
                return true;
            case 1016:
                DialogUtils.showNewTwoButtonDialog(context, "", msg, context.getString(R.string.otc_ppace_order_dialog_btn_cancel), context.getString(R.string.otc_ppace_order_dialog_btn_setting),
                        (dialog, which) -> {
                            dialog.dismiss();
                            OtcTracker.trackClick(context, "payment_cancel");
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                            OtcTracker.trackClick(context, "payment_settings");
                            OtcPayMethodRepository.openTradeSettings(context);
                        });
                return true;
            case 1015:
            case 1012:
            case 1004:
            case 1003:
                // Codes 1003, 1004, 1012 and 1015 share one dialog. Its text and buttons depend on
                // whether the signed-in user's auth types contain 37; when there is no user info,
                // the user counts as not having it.
                UserInfo userVo = AccountHelper.getInstance().getUserInfo();
                boolean isRealNameAuthed = false;
                if (userVo != null) {
                    for (Integer integer : userVo.getAuthTypes()) {
                        if (integer == 37) {
                            isRealNameAuthed = true;
                        }
                    }
                }

                // Without that auth type, the message gains the otc_advanced_auth_addition text,
                // formatted with a web address, and the confirm button becomes a plain
                // acknowledgement.
                msg = isRealNameAuthed ? msg : msg + "," + String.format(context.getString(R.string.otc_advanced_auth_addition), "www.exchange.example");
                String btn2 = context.getString(R.string.otc_ppace_order_dialog_btn_cancel);
                String btn3 = isRealNameAuthed ? context.getString(R.string.otc_ppace_order_dialog_btn_auth) : context.getString(R.string.otc_ppace_order_dialog_btn_know);
                // Lambdas can only capture effectively final locals, so the reassigned flag is
                // copied here.
                boolean finalIsRealNameAuthed = isRealNameAuthed;
                DialogUtils.showNewTwoButtonDialog(context, "", msg, btn2, btn3,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // 1012 is tracked with its own labels, while the other three codes
                            // share the _2000 labels.
                            if (code == 1012) {
                                OtcTracker.trackClick(context, "ADvertification_cancel");
                            } else {
                                OtcTracker.trackClick(context, "ADvertification_2000_cancel");
                            }
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (code == 1012) {
                                OtcTracker.trackClick(context, "ADvertification_confirm");
                            } else {
                                OtcTracker.trackClick(context, "ADvertification_2000_confirm");
                            }
                            // Without the auth type, confirming only dismisses the dialog and
                            // tracks the click.
                            if (finalIsRealNameAuthed) {
                                KycInfoManager.getInstance().fetchUserKycInfo(false)
                                        .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                                        .subscribe(CallbackSubscriber.create(ukin -> {
                                            // KYC info fetched with false decides the target. A
                                            // pro auth type of 10, or the AppConfigUtil switch
                                            // being on, opens the user center; anything else
                                            // fetches a face auth token and opens it in
                                            // OTCWebActivity.
                                            if (ukin.getAuth_info().getPro_auth_type() == 10
                                                    || AppConfigUtil.isSwitchOn()) {
                                                context.startActivity(new Intent(context, UserCenterActivity.class));
                                            } else {
                                                OtcRemoteApi.loadFaceAuthToken()
                                                        .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                                                        .subscribe(ProgressSubscriber.create(view, token ->
                                                                OTCWebActivity.start(context, "", token, "", false, true)));
                                            }
                                        }));
                            }
                        });
                return true;
            case 10013:
            case 10012:
                // With an ErrorCallback, 10012 and 10013 notify it and still return false, so the
                // caller's default handling runs as well; without one they fall through to the
                // 10000 case.
                if (errorCallback != null) {
                    errorCallback.onHandled();
                    return false;
                }
                // falls through
            case 10000:
                // 10000 shows nothing here and needs no callback.
                return false;
            default:
                // Any code not listed shows the rewritten message in a one-button dialog, so
                // unknown errors still reach the user and count as handled.
                DialogUtils.showNewOneButtonDialog(context, "", msg, context.getString(R.string.otc_ppace_order_dialog_btn_know),
                        (dialog, which) -> dialog.dismiss());
                return true;
        }
    }

    /**
     * Receives the results of requestTicket: the loaded ticket on success, and a notice when a
     * 1013 error led the user to security settings.
     */
    public interface AdTicketCallback {

        void onTicketReceived(OtcAdTicket bean);

        void onSecuritySettingsOpened();
    }

    /**
     * Called when a 10012 or 10013 error reaches handleErrorCode; the method still returns false
     * afterwards.
     */
    public interface ErrorCallback {
        void onHandled();
    }
}
