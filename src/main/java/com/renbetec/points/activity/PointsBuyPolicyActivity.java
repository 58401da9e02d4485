/*
 * Shows the points-purchase policy as seven titled sections and records, per user, whether it was
 * accepted. Callers open it with start and read the outcome in onActivityResult. Declining
 * finishes with no result set. Accepting sends the agreement request through the presenter, and
 * once onAgreed runs it stores the confirmation flag and returns RESULT_OK. isPolicyConfirmed
 * reads the same preference key that onAgreed writes, so the two key strings must stay identical.
 */
package com.renbetec.points.activity;

import android.app.Activity;
import android.content.Intent;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.points.entity.PolicyChildItem;
import com.renbetec.points.entity.PolicyGroupItem;
import com.renbetec.points.presenter.LicenseAgreePresenter;

import java.util.ArrayList;
import java.util.List;

public class PointsBuyPolicyActivity extends BasePolicyActivity {

    public static void start(Activity activity, int requestCode) {
        // A null activity is ignored, so no screen opens and no result ever arrives for
        // requestCode.
        if (activity != null) {
            Intent intent = new Intent(activity, PointsBuyPolicyActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static boolean isPolicyConfirmed() {
        // The key is prefixed with the current user id, so each account has its own flag; for user
        // id 42 the key is 42_sp_key_confirm_points_buy_policy, and false is returned until that
        // user accepts.
        return PrefUtil.getBoolean("user_config",
                AccountHelper.getInstance().getUserId() + "_sp_key_confirm_points_buy_policy", false);
    }

    @Override
    protected List<ViewHandlerNamed> buildItems() {
        // Items alternate a group heading and its content, so each section's title is added just
        // before its body, sections 1 to 7 in order.
        List<ViewHandlerNamed> items = new ArrayList<>();
        // 1
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_1)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_1)));

        // 2
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_2)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_2)));

        // 3
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_3)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_3)));

        // 4
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_4)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_4)));

        // 5
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_5)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_5)));

        // 6
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_6)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_6)));

        // 7
        items.add(new PolicyGroupItem(getString(R.string.points_buy_policy_title_7)));
        items.add(new PolicyChildItem(getString(R.string.points_buy_policy_content_7)));

        return items;
    }

    @Override
    protected String getTipsTitle() {
        return getString(R.string.points_buy_policy_title);
    }

    @Override
    protected String getRuleText() {
        return getString(R.string.points_buy_policy_checkbox_text);
    }

    @Override
    protected void onLeftClick() {
        // Finishing without setResult hands the caller RESULT_CANCELED, so isPolicyConfirmed stays
        // false.
        finish();
    }

    @Override
    protected void onRightClick() {
        ((LicenseAgreePresenter) getPresenter()).requestAgree("PRO_POINT");
    }

    @Override
    public void onAgreed() {
        // The flag is written and the result set inside a 10 ms delayed post to the main thread,
        // so finish runs there only after that delay.
        MainThreadHandler.getInstance().postDelayed(() -> {
            PrefUtil.putBoolean("user_config", AccountHelper.getInstance().getUserId() + "_sp_key_confirm_points_buy_policy",
                    true);

            setResult(RESULT_OK);
            finish();
        }, 10);
    }

}
