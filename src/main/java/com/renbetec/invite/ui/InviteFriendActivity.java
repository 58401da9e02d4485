/*
 * Invite-friends screen that shows the inviter's reward rate, invite count, invite code, rebate
 * totals and ranking, and routes taps to sharing, records, rankings, rules and Telegram. The
 * activity acts as the view of its own InviteFriendPresenter, which pushes data in through the
 * show callbacks. inviteCode and posterItems are captured from those callbacks and read later by
 * the click handlers, so they stay null until the presenter delivers. initViews binds the widgets
 * first, initData then registers this activity as their listener, and a single onClick dispatches
 * on the view id.
 */
package com.renbetec.invite.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.PackageUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.bean.InviteReturnRank;
import com.renbetec.invite.bean.InviteReturnSum;
import com.renbetec.invite.bean.InviterInfo;
import com.renbetec.invite.presenter.InviteFriendPresenter;
import com.renbetec.baselib.util.CollectionUtils;
import com.renbetec.utils.LanguageHeaderUtils;
import com.renbetec.utils.PrecisionUtils;

import java.util.ArrayList;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener,
        InviteFriendPresenter.InviteView {

    private TextView backView;
    private TextView ruleView;
    private TextView rateView;
    private TextView emptyRateView;
    private TextView inviteCountView;
    private TextView usdtCountView;
    private TextView pointCountView;

    private RelativeLayout headerEmptyLayout;
    private RelativeLayout headerDetailLayout;
    private RelativeLayout allRankLayout;
    private RelativeLayout telegramLayout;

    private TextView inviteCodeView;
    private TextView copyView;

    private Button inviteButton;
    private Button posterButton;
    private TextView joinTelegramView;

    private InviteReturnRankHeadView rankHeadView;
    /**
     * Filled by showInviterInfo; copy and share use whatever value it holds at tap time, null
     * included.
     */
    private String inviteCode;
    /**
     * Set by showPosters; the poster button checks it for emptiness before opening the share
     * screen.
     */
    private ArrayList<InvitePosterItem> posterItems;



    /**
     * Both factory methods delegate to protected hooks, newPresenter and presenterView, so a
     * subclass can override either one.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return presenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_return;
    }

    @Override
    protected void initViews() {
        backView = viewFinder.findView(R.id.invite_return_back);
        ruleView = viewFinder.findView(R.id.invite_return_rule);
        rateView = viewFinder.findView(R.id.invite_return_rate);
        emptyRateView = viewFinder.findView(R.id.invite_return_empty_rate);
        inviteCountView = viewFinder.findView(R.id.invite_return_invite_count);
        usdtCountView = viewFinder.findView(R.id.invite_return_usdt_count);
        pointCountView = viewFinder.findView(R.id.invite_return_point_count);

        rankHeadView = viewFinder.findView(R.id.invite_rank_list_layout);
        allRankLayout = viewFinder.findView(R.id.invite_return_allrank_layout);
        telegramLayout = viewFinder.findView(R.id.invite_return_telegram_layout);

        headerEmptyLayout = viewFinder.findView(R.id.invite_return_header_empty_layout);
        headerDetailLayout = viewFinder.findView(R.id.invite_return_header_detail_layout);
        inviteCodeView = viewFinder.findView(R.id.invite_return_invite_code);
        copyView = viewFinder.findView(R.id.invite_return_copy);
        inviteButton = viewFinder.findView(R.id.invite_return_invite);
        posterButton = viewFinder.findView(R.id.invite_return_poster);
        joinTelegramView = viewFinder.findView(R.id.invite_return_join_telegram);

        // The empty header shows a 30% rate until showInviterInfo replaces it with the server
        // value.
        String inviteRate = getResources().getString(R.string.invite_return_invite_rate, "30%");
        emptyRateView.setText(inviteRate);
    }

    @Override
    protected void initData() {
        backView.setClickable(true);
        backView.setOnClickListener(this);

        ruleView.setClickable(true);
        ruleView.setOnClickListener(this);

        headerDetailLayout.setClickable(true);
        headerDetailLayout.setOnClickListener(this);
        allRankLayout.setClickable(true);
        allRankLayout.setOnClickListener(this);

        headerEmptyLayout.setOnClickListener(this);

        copyView.setClickable(true);
        copyView.setOnClickListener(this);

        inviteButton.setOnClickListener(this);
        posterButton.setOnClickListener(this);
        joinTelegramView.setOnClickListener(this);
    }

    protected InviteFriendPresenter newPresenter() {
        return new InviteFriendPresenter();
    }

    protected InviteFriendPresenter.InviteView presenterView() {
        return this;
    }

    @Override
    public void showInviterInfo(InviterInfo info) {
        if (info != null) {
            // usdtRate is a string parsed with Double.valueOf, so non-numeric text throws
            // NumberFormatException. For example, "0.3" times 100 gives 30.000000000000004 in
            // double arithmetic, and truncating to 0 digits drops that residue before "%" is
            // appended.
            String rate = NumberUtils.truncate(Double.valueOf(info.getUsdtRate()) * 100, 0);
            String inviteRate = getResources().getString(R.string.invite_return_invite_rate, rate + "%");
            emptyRateView.setText(inviteRate);
            // The detail header gets the tip text followed by the same rate text, so both headers
            // show one rate.
            inviteRate = getResources().getString(R.string.invite_return_invite_tip) + inviteRate;
            rateView.setText(inviteRate);

            inviteCountView.setText(String.valueOf(info.getTotal()));
            inviteCode = info.getInviteCode();
            inviteCodeView.setText(inviteCode);
            // With no invitees (total of 0 or less) the empty header is shown, and tapping it
            // leads to sharing. Otherwise the detail header is shown, and tapping it opens the
            // invite records.
            if (info.getTotal() <= 0) {
                headerEmptyLayout.setVisibility(View.VISIBLE);
                headerDetailLayout.setVisibility(View.GONE);
            } else {
                headerEmptyLayout.setVisibility(View.GONE);
                headerDetailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A null info only switches to the empty header; the rate texts and inviteCode keep
            // their earlier values.
            headerEmptyLayout.setVisibility(View.VISIBLE);
            headerDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReturnSum(InviteReturnSum sum) {
        // A null sum leaves both totals as they were. The USDT amount and the points use different
        // precisions from PrecisionUtils.
        if (sum != null) {
            usdtCountView.setText(NumberUtils.truncate(sum.getInviteReturnAmount().doubleValue(), PrecisionUtils.getDefaultPrecision8()));
            pointCountView.setText(NumberUtils.truncate(sum.getInviteReturnPoint().doubleValue(), PrecisionUtils.getDefaultPrecisionMax()));
        }
    }

    @Override
    public void showReturnRank(InviteReturnRank rank) {
        if (rankHeadView != null){
            // The ranking list is handed straight to the header view, which does the rendering.
            rankHeadView.setRankList(rank.getRankList());
        }

    }

    @Override
    public void showPosters(ArrayList<InvitePosterItem> posters) {
        // The list reference is stored as given and read when the poster button is tapped.
        this.posterItems = posters;
    }

    @Override
    public void onClick(View view) {
        // Ids not matched by a case fall through and do nothing.
        switch (view.getId()) {
            case R.id.invite_return_allrank_layout: {
                InviteRankingListActivity.launch(this);
                break;
            }
            case R.id.invite_return_back: {
                finish();
                break;
            }

            case R.id.invite_return_copy: {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The invite code serves as both the clip label and the clip text.
                cm.setPrimaryClip(ClipData.newPlainText(inviteCode, inviteCode));
                ToastUtils.showSystemShort(this, R.string.currency_detail_notice_dialog_toast);
                break;
            }
            case R.id.invite_return_invite: {
                InviteShareActivity.launch(this, inviteCode);
                break;
            }

            case R.id.invite_return_header_empty_layout: {
                // Tapping the empty header opens the same share screen as the invite button.
                InviteShareActivity.launch(this, inviteCode);
                break;
            }

            case R.id.invite_return_header_detail_layout: {
                InviteRecordActivity.launch(this);
                break;
            }

            case R.id.invite_return_join_telegram:{
                joinTelegram();
                break;
            }

            case R.id.invite_return_poster: {
                // Opens the share screen with posters only after the presenter has delivered a
                // non-empty list; a null or empty list shows a toast instead.
                if (!CollectionUtils.isEmpty(posterItems)) {
                    InviteShareActivity.launchWithPosters(this, inviteCode, posterItems);
                } else {
                    ToastUtils.showCustomLong(R.string.invite_share_poster_none);
                }
                break;
            }

            case R.id.invite_return_rule: {
                // The {language} placeholder in the help URL is replaced with the current language
                // header before the page is opened in the in-app web view.
                WebViewActivity.startWebView(this, "https://help.example/hc/{language}/articles/360001403451".replace("{language}", LanguageHeaderUtils.getLanguageHeader()),
                        getResources().getString(R.string.invite_return_rule),
                        getResources().getString(R.string.head_return), false);

            }
        }
    }

    // Opens the channel in the first installed Telegram client
    private void joinTelegram(){
        final String TELEGRAM_NORMAL = "org.telegram.messenger";
        final String TELEGRAM_KR = "org.telegramkr.messenger";
        // The clients are checked in array order, so the standard client wins when both are
        // installed.
        String[] appUrls = new String[]{TELEGRAM_NORMAL,TELEGRAM_KR};

        String packageName = "";
        boolean isAppInstalled = false;
        // The loop stops at the first installed package, leaving packageName on it. If none is
        // installed, isAppInstalled stays false and the not-working toast is shown.
        for (String appUrl: appUrls){
            packageName = appUrl;
            isAppInstalled = PackageUtils.isPackageInstalled(this, packageName);
            if (isAppInstalled){
                break;
            }
        }

        if (isAppInstalled) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                // Restricting the intent to the found package makes the t.me link open in that
                // client instead of going through general intent resolution.
                myIntent.setPackage(packageName);
                myIntent.setData(Uri.parse("https://t.me/examplechannel/"));
                startActivity(myIntent);
            }catch (Exception e){
                ToastUtils.showCustomLong(R.string.invite_share_client_not_work_tips);
            }

        } else{
            ToastUtils.showCustomLong(R.string.invite_share_client_not_work_tips);
        }
    }
}
