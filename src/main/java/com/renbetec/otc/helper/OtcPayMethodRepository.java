/*
 * Static helpers for pay methods. Name and image lookups by id run over the list held by one
 * shared PayMethodSource; the file also formats card numbers, loads user and KYC data, and offers
 * shortcuts that start account and trade setting screens. Each lookup reads the current list and
 * returns the first non-null item with a matching id. The name falls back to a local string
 * resource when the list gives no usable name. clearPayMethodCache swaps in a new data source, so
 * later lookups and fetches go through that fresh instance.
 */
package com.renbetec.otc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.UserVO;
import com.renbetec.otc.repository.OtcPayMethodDataRepository;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.source.PayMethodSource;
import com.renbetec.utils.RxTransformers;

import java.util.List;

import rx.Observable;

public class OtcPayMethodRepository {
    /**
     * This field is not final because clearPayMethodCache replaces it; every other method reads it
     * at call time.
     */
    private static PayMethodSource source = new OtcPayMethodDataRepository();

    public static List<AdsFilterItem.PayMethodItem> getPayMethods() {
        return source.getPayMethods();
    }

    public static Observable<List<AdsFilterItem.PayMethodItem>> fetchPayMethods(boolean reload) {
        return source.fetchPayMethods(reload);
    }

    public static String getPayMethodName(int payMethodId) {
        List<AdsFilterItem.PayMethodItem> payMethods = getPayMethods();
        String name = "";
        if (payMethods != null && !payMethods.isEmpty()) {
            for (AdsFilterItem.PayMethodItem item : payMethods) {
                if (item != null) {
                    if (payMethodId == item.getPayMethodId()) {
                        name = item.getName();
                        break;
                    }
                }
            }
        }
        // This covers a missing list, no matching id, and a match with an empty name; for example,
        // id 3 with no list gives the otc_pay_method_wechat string.
        if (TextUtils.isEmpty(name)) {
            name = HuobiApplication.getInstance().getApplicationContext().getResources().getString(getPayMethodNameRes(payMethodId));
        }
        return name;
    }

    public static void setPayMethodIcon(ImageView imageView, int payMethodId) {
        if (imageView != null) {
            // The local drawable is set first, so something shows at once and stays when there is
            // no bank image; a non-empty image URL is then loaded over it by ImageLoaderHelper.
            imageView.setImageResource(getPayMethodIconRes(payMethodId));

            String imageUrl = getPayMethodBankImage(payMethodId);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoaderHelper.getInstance().display(imageView, imageUrl);
            }
        }
    }

    public static void setPayMethodText(TextView textView, int payMethodId) {
        if (textView != null) {
            textView.setText(getPayMethodName(payMethodId));
        }
    }

    /**
     * Drops the cached pay method types, so the next fetch asks the server again.
     */
    public static void clearPayMethodCache(Activity activity) {
        // Lookups and fetches after this go through the new instance, not the one that held
        // earlier results.
        source = new OtcPayMethodDataRepository();
    }

    public static String formatCardNumber(String payNumber) {
        if (!TextUtils.isEmpty(payNumber)) {
            StringBuilder builder = new StringBuilder();
            char[] chars = payNumber.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // A space goes before every fourth character after the first, so "12345678901"
                // becomes "1234 5678 901"; null or empty input is returned unchanged.
                if (i % 4 == 0 && i > 0) {
                    builder.append(" ");
                }
                builder.append(chars[i]);
            }
            payNumber = builder.toString();
        }
        return payNumber;
    }

    /**
     * Ids 1 to 10 each have their own name; any other id, including 11 and 12, gets
     * otc_order_detail_buyer_bankname_bank.
     */
    public static int getPayMethodNameRes(int payMethodId) {
        switch (payMethodId) {
            case 1:
                return R.string.otc_pay_method_bank;
            case 2:
                return R.string.otc_pay_method_alipay;
            case 3:
                return R.string.otc_pay_method_wechat;
            case 4:
                return R.string.otc_pay_method_paypal;
            case 5:
                return R.string.otc_pay_method_west;
            case 6:
                return R.string.otc_pay_method_swift;
            case 7:
                return R.string.otc_pay_method_paynow;
            case 8:
                return R.string.otc_pay_method_paytm;
            case 9:
                return R.string.otc_pay_method_qiwi;
            case 10:
                return R.string.otc_pay_method_etransfer;
            default:
                return R.string.otc_order_detail_buyer_bankname_bank;
        }
    }

    /**
     * This covers ids 1 to 12, two more than the name table; any other id gets
     * otc_receivables_zhanwei.
     */
    public static int getPayMethodIconRes(int payMethodId) {
        switch (payMethodId) {
            case 1:
                return R.drawable.otc_receivables_bank_card;
            case 2:
                return R.drawable.otc_receivables_zhifubao;
            case 3:
                return R.drawable.otc_receivables_wechat;
            case 4:
                return R.drawable.otc_receivables_paypal;
            case 5:
                return R.drawable.otc_receivables_west_pay;
            case 6:
                return R.drawable.otc_receivables_swift;
            case 7:
                return R.drawable.otc_receivables_paynow;
            case 8:
                return R.drawable.otc_receivables_paytm;
            case 9:
                return R.drawable.otc_receivables_qiwi;
            case 10:
                return R.drawable.otc_receivables_interac_etransfer;
            case 11:
                return R.drawable.otc_receivables_imps;
            case 12:
                return R.drawable.otc_receivables_upi;
            default:
                return R.drawable.otc_receivables_zhanwei;
        }
    }

    public static String getPayMethodBankImage(int payMethodId) {
        List<AdsFilterItem.PayMethodItem> payMethods = getPayMethods();
        if (payMethods != null && !payMethods.isEmpty()) {
            for (AdsFilterItem.PayMethodItem item : payMethods) {
                if (item != null) {
                    if (payMethodId == item.getPayMethodId()) {
                        return item.getBankImage();
                    }
                }
            }
        }
        // An empty string means no bank image, and setPayMethodIcon then keeps the local icon.
        return "";
    }

    public static Observable<UserVO> zipUserInfo(boolean otcVoCached, HuobiView view) {
        // zip waits for an item from each source and emits only the UserVO, so the KYC result only
        // has to arrive, and an error in either source fails the whole stream. The same flag is
        // passed as otcVoCached to loadUser and as force to the KYC fetch.
        return Observable.zip(
                loadUserVo(otcVoCached, view),
                loadKycInfo(otcVoCached, view),
                (userVO, ukin) -> userVO);
    }

    public static void openTradeSettings(Context context) {
        context.startActivity(new Intent(context, TradeSettingActivity.class));
    }

    public static Observable<UserVO> loadUserVo(boolean otcVoCached, HuobiView view) {
        return OtcRemoteApi.loadUser(otcVoCached).compose(RxTransformers.applyIoToMainWithLifecycle(view));
    }

    public static Observable<UserKycInfoNew> loadKycInfo(boolean force, HuobiView view) {
        return KycInfoManager.getInstance().fetchUserKycInfo(force).compose(RxTransformers.applyIoToMainWithLifecycle(view));
    }

    public static void openUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    public static void openOtcTradeSettings(Activity activity) {
        // Unlike openTradeSettings, this sets trade_by_paymethod to true.
        Intent intent = new Intent(activity, TradeSettingActivity.class);
        intent.putExtra("trade_by_paymethod", true);
        activity.startActivity(intent);
    }

    public static void openAccountTab(Activity activity) {
        // Starts the screen by the action string in TabKeys.accountKey rather than by class, so
        // the intent is resolved by its action.
        activity.startActivity(new Intent(TabKeys.accountKey));
    }
}
