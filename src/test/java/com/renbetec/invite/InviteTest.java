/*
 * Publishes one StubServer's address as the api.host system property for the whole class. Each
 * test creates and signs in users through SignIn.user, and @After clears the login again. The
 * first two tests drive the invite screens and the Mine tab as a user would. The third bypasses
 * the UI: it places an invitee's order through the order service, then queries the inviter's
 * income, ranking and rebate list through InviteReturnRepository.
 */
package com.renbetec.invite;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.ui.InviteFriendCloudActivity;
import com.renbetec.invite.ui.InviteShareCloudActivity;
import com.renbetec.login.SignIn;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.order.service.OrderService;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;
import com.renbetec.trade.bean.TradeType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The invite screen of the Mine tab: the user's invite code and how many registered with it, and
 * the posters to share it with; the income, ranking and rebates an invitee's trades pay.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Shared by every test in the class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // start() returns the address the server listens on, and it is set before any request is
        // made.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void inviteScreen_showsTheCodeAndTheInvitees_andCopiesTheCode() {
        // SignIn.user both creates the account and signs it in.
        UserArea.User inviter = SignIn.user(server, "inviter@example.com");
        // The friend is registered directly on the server and linked to the inviter without
        // signing in, which makes the invitee count 1.
        server.user.addUser("friend@example.com", Md5Utils.md5WithMotoSalt("x"), 0).invitedBy = inviter;

        InviteFriendCloudActivity invite = Robolectric.buildActivity(InviteFriendCloudActivity.class).setup().get();
        TextView code = invite.findViewById(R.id.invite_cloud_code);
        // The code arrives asynchronously. Asserting before it is shown would compare against
        // empty text.
        await(() -> code.getText().length() > 0);

        // The code is "I" followed by the inviter's uid; uid 7 would show as "I7".
        assertEquals("I" + inviter.uid, code.getText().toString());
        assertEquals("1", ((TextView) invite.findViewById(R.id.invite_cloud_num)).getText().toString());
        invite.findViewById(R.id.invite_cloud_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the same code on the system clipboard as the first clip item.
        assertEquals("I" + inviter.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void inviteRowOfTheMineTab_leadsToThePosters_andATapPicksOne() {
        SignIn.user(server, "poster@example.com");
        HuobiMainActivity main = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.accountKey)).setup().get();
        View row = main.findViewById(R.id.layout_invite_return);
        // Waits for both the row and the rebate switch, so the click happens only after the switch
        // has been loaded.
        await(() -> row.getVisibility() == View.VISIBLE && InviteReturnRepository.getRebateSwitch() != null);
        row.performClick();
        // Builds the invite screen from the intent the main screen started, so the extras the row
        // passed are kept.
        InviteFriendCloudActivity invite = Robolectric.buildActivity(InviteFriendCloudActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View poster = invite.findViewById(R.id.invite_cloud_poster);
        TextView code = invite.findViewById(R.id.invite_cloud_code);
        await(() -> poster.getVisibility() == View.VISIBLE && code.getText().length() > 0);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_return_rule).getVisibility());

        poster.performClick();
        InviteShareCloudActivity share = Robolectric.buildActivity(InviteShareCloudActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        // The posters are the children of poster_sv's single child, not of poster_sv itself.
        ViewGroup posters = (ViewGroup) ((ViewGroup) share.findViewById(R.id.poster_sv)).getChildAt(0);
        assertEquals(2, posters.getChildCount());
        View first = posters.getChildAt(0);
        assertEquals("Trade with me", ((TextView) first.findViewById(R.id.invite_share_cloud_title)).getText().toString());
        first.performClick();
        // Tapping a poster checks it and shows its QR code area.
        assertTrue(((CheckBox) first.findViewById(R.id.checked_poster)).isChecked());
        assertEquals(View.VISIBLE, first.findViewById(R.id.qr_layout).getVisibility());
    }

    @Test
    public void anInviteesFilledOrder_paysTheInviterIncome_rankedAndListedAsARebate() {
        UserArea.User inviter = SignIn.user(server, "earner@example.com");
        // Keeps the inviter's session token, because signing in the buyer next replaces the
        // current login.
        String inviterSession = AccountHelper.getInstance().getUcToken();
        // The buyer becomes the signed-in user, so the order below is placed as the invitee.
        SignIn.user(server, "buyer@example.com").invitedBy = inviter;
        // the invitee's market buy, placed as the trade form places it
        ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class).proOrdersPlace(new HashMap<>(), RequestParams.create()
                .put("symbol", "btcusdt").put("source", "spot-app").put("type", "buy-market").put("amount", "1000").getParams())
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single();

        AccountHelper.getInstance().clearLoginInfo();
        // Drops the buyer's login and restores the inviter's token, so the repository calls below
        // run as the inviter.
        AccountHelper.getInstance().setUcToken(inviterSession);
        // Only a positive income is required; the exact amount depends on the server's rebate
        // rule.
        assertTrue(InviteReturnRepository.getInviteReturnSum().toBlocking().single().getInviteReturnAmount() > 0);
        Map<String, Object> rank = new HashMap<>();
        // End date is today in yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the default
        // locale is.
        rank.put("end-date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        rank.put("size", "30");
        // The inviter is the first entry of the ranking.
        assertEquals("earner@example.com", InviteReturnRepository.getInviteReturnRank(rank).toBlocking().single().getRankList().get(0).getAccount());
        Map<String, Object> page = new HashMap<>();
        page.put("size", 20);
        // The invitee's account appears as the first rebate record.
        assertEquals("buyer@example.com", InviteReturnRepository.getReturnRecordList(page).toBlocking().single().get(0).getAccount());
    }
}
