/*
 * Drives the fiat screens under Robolectric against the same stub server the API tests use.
 * Screens are built from the intents their openers start, filled by setting text and clicking, and
 * then checked on their views and by reading the server back through CloudServiceHelper. Work the
 * screens start off the main thread is waited out either by settle, which alternates real sleeps
 * with advancing the main looper, or by SignIn.await on a condition. Bottom menus, image pickers,
 * security sheets and dialogs are reached through their fragment tags, fragment lists or
 * Robolectric's latest dialog. Each test logs in anew, while the server and its accounts last for
 * the whole class.
 */
package com.renbetec.cloud.kyc;

import static com.renbetec.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.bean.CloudChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.cloud.kyc.ui.CloudDepositActivity;
import com.renbetec.cloud.kyc.ui.CloudDepositResultActivity;
import com.renbetec.cloud.kyc.ui.CloudPayChannelListActivity;
import com.renbetec.cloud.kyc.ui.CloudPayMethodActivity;
import com.renbetec.cloud.kyc.ui.CloudSelectBankActivity;
import com.renbetec.cloud.kyc.ui.CloudSelectOnlinePayActivity;
import com.renbetec.cloud.kyc.ui.CloudUserInfoConfirmActivity;
import com.renbetec.cloud.kyc.ui.CloudWithdrawActivity;
import com.renbetec.cloud.kyc.ui.CloudWithdrawResultActivity;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.cloud.kyc.ui.CloudAddPayMethodActivity;
import com.renbetec.cloud.kyc.ui.CloudPayMethodFragment;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.cloud.kyc.ui.CloudAuthUploadPhotoActivity;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.login.SignIn;
import com.renbetec.view.HBCInputView;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;
import com.renbetec.start.Routes;
import com.renbetec.view.ImagePickerDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import okhttp3.MultipartBody;

/**
 * The fiat screens from their openers against the replacement server: deposit and its result,
 * withdraw result, pay methods and the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * Started once in startServer and stopped in stopServer, so accounts and balances carry over
     * between tests of this class.
     */
    private static StubServer server;
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        CloudServer.stop(server);
    }

    @Before
    public void login() {
        // Logs in before each test; the token keys the server's review and ledger calls for this
        // account.
        token = CloudServer.login(server, "jobs");
    }

    /**
     * Gives background work about one second of wall time in twenty 50 ms sleeps, each followed by
     * running main-looper tasks due within the next 100 ms, 2 s of looper time in all; a reply
     * slower than that is not waited for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screen the fiat entry (CloudServiceHelper.startCloudAction) opens for the action on THB. */
    private static <T extends Activity> T cloudScreen(int action, Class<T> screen) throws InterruptedException {
        // A bare host activity receives the startActivity call; startCloudAction may load data
        // first, so settle runs before the started intent is taken.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Action 2 opens the deposit screen for a verified user and the first identity step
        // otherwise; action 3 opens withdrawal, as the tests below use them.
        CloudServiceHelper.getInstance().startCloudAction(host, action, "thb");
        settle();
        // The started intent is replayed into a real activity of the class passed in; that class
        // is not checked against the intent's component.
        T opened = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        return opened;
    }

    private static File photo() throws Exception {
        // A real 4 by 4 PNG rather than raw bytes, for the screens that load the picked picture.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Submits a check and has the server approve it for the account logged in before the test.
     */
    private void verified() throws Exception {
        submitCheck();
        server.kyc.review(token, true, null);
    }

    /**
     * Uploads a photo and submits the base identity for country 1, leaving the check waiting for
     * review.
     */
    private void submitCheck() throws Exception {
        File file = photo();
        CloudAuthInfo info = new CloudAuthInfo();
        info.setAuthType(1);
        info.setAuthLevel(1);
        info.setCountryId(1);
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setCardNo("P1234567");
        info.setPhone("0812345678");
        info.setProtocol(true);
        info.setCardPictureUrl(ApiRequestFactory.createMargin(CloudAuthService.class)
                .imageUpload(MultipartBody.Part.createFormData("file", file.getName(), new ProgressRequestBody(file, p -> {
                }))).compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single());
        CloudServiceHelper.getInstance().submitAuth(info).toBlocking().single();
    }

    /** Taps the opener of a bottom menu and the menu's row. */
    private static void pick(Activity screen, int opener, String tag, int row) throws InterruptedException {
        screen.findViewById(opener).performClick();
        settle();
        // The bottom menus are framework fragments, so they are found through getFragmentManager
        // rather than the support manager; row counts children of bottom_menu_list from 0.
        android.app.Fragment menu = screen.getFragmentManager().findFragmentByTag(tag);
        ((ViewGroup) menu.getView().findViewById(R.id.bottom_menu_list)).getChildAt(row).performClick();
        settle();
    }

    /** The gallery hands the picked photo to the image picker the screen shows. */
    private static void pickPhoto(FragmentActivity screen, File file) throws InterruptedException {
        // Only ImagePickerDialog fragments are used: the gallery button is clicked, then the
        // result is handed straight to the fragment with the request code given here and the
        // file's URI as its data.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImagePickerDialog) {
                fragment.getView().findViewById(R.id.image_picker_gallery).performClick();
                fragment.onActivityResult(126, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
        }
        settle();
    }

    /**
     * Setting text fires the field's watchers, which is how the screens below update the fee and
     * the button states after each call.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Like the API test's helper, but it returns the id of the first method the server lists for
     * that channel.
     */
    private long addMethod(String code, String bank, String account) {
        Map<String, String> map = new HashMap<>();
        map.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        map.put("payChannel", "1");
        map.put("payChannelCode", code);
        map.put("accountNumber", account);
        map.put("bankCode", bank);
        CloudServiceHelper.getInstance().savePayMethod(map).toBlocking().single();
        return CloudServiceHelper.getInstance().getPayMethods(code).toBlocking().single().get(0).getId();
    }

    /** The text of the app's own toast last shown (ToastUtils.showCustom...). */
    private static String customToast() {
        // Reads the message TextView inside the latest toast's own view; it throws if no toast has
        // been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The withdraw screen from its opener, with 5000 THB on the user's spot account. */
    private static CloudWithdrawActivity withdrawScreen() throws InterruptedException {
        // the fiat balance is the spot account's, of the fiat currency in the exchange's currency list;
        // the app keeps the list it loaded first (maybe from an earlier server): load it anew
        CurrencyConfigHelper.fetchProCurrencies(false, null).toBlocking().single();
        // The balance is keyed by the pro token AccountHelper holds, the token the app's own
        // requests carry.
        server.ledger.add(AccountHelper.getInstance().getProToken(), "spot", "thb", "trade", new BigDecimal("5000"));
        CloudWithdrawActivity screen = cloudScreen(3, CloudWithdrawActivity.class);
        return screen;
    }

    /** The security sheet the screen shows: the codes sent for the use, typed in, confirmed. */
    private static void confirmSheet(Activity screen, String use) {
        // The sheet appears only after the screen's checks run, so the test waits for a fragment
        // tagged BottomMenuFragment.
        SignIn.await(() -> screen.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        View sheet = screen.getFragmentManager().findFragmentByTag("BottomMenuFragment").getView();
        sheet.findViewById(R.id.tv_sms_send).performClick();
        // The code is read from the server's record for this use and account once the send request
        // has landed.
        SignIn.await(() -> server.user.codeFor(use, CloudServer.account) != null);
        ((TextView) sheet.findViewById(R.id.et_sms_input)).setText(server.user.codeFor(use, CloudServer.account));
        // isShown is true only when the email row and all its ancestors are visible.
        if (sheet.findViewById(R.id.rl_email_area).isShown()) {
            // a user with a bound email is asked the code sent there too
            sheet.findViewById(R.id.tv_email_send).performClick();
            // Email codes are stored under the key use|email|uid.
            String key = use + "|email|" + server.user.users.get(CloudServer.account).uid;
            SignIn.await(() -> server.user.codes.get(key) != null);
            ((TextView) sheet.findViewById(R.id.et_email_input)).setText(server.user.codes.get(key));
        }
        // Confirming sends both codes; callers then wait for the screen's reaction.
        sheet.findViewById(R.id.btn_action).performClick();
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 1000 by 2000 so its rows get bound; without a layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drawn leftwards across the row, which opens its swipe menu. */
    private static void swipeLeft(View row) {
        // All events share one timestamp; the finger goes down at x 900, moves left in 100 px
        // steps to 300, a 600 px drag, and lifts there.
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 900, 20, 0));
        for (int x = 800; x >= 300; x -= 100) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 300, 20, 0));
        assertTrue(row.getScrollX() > 0);
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** Trade settings from their opener, on the fiat tab as a user taps it. */
    private static ActivityController<TradeSettingActivity> fiatTab() throws InterruptedException {
        // Waits for the app config token, then launches trade settings through its own launch
        // helper and builds the screen from the started intent.
        SignIn.await(AppConfigUtil::hasToken);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeSettingActivity.launch(host);
        ActivityController<TradeSettingActivity> settings = Robolectric.buildActivity(TradeSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MagicIndicator tabs = settings.get().findViewById(R.id.tradeSettingIndicator);
        ((View) ((CommonNavigator) tabs.getNavigator()).getPagerTitleView(1)).performClick();
        settle();
        return settings;
    }

    /** The fiat tab's page of the trade settings. */
    private static View fiatPage(FragmentActivity settings) {
        // Returns the view of the CloudPayMethodFragment, or null if the fiat page has not been
        // created yet.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudPayMethodFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void identityCheck_statesScreen_waitingThenRejectedWithReason() throws Exception {
        submitCheck();
        CloudAuthBaseInfoActivity screen = Robolectric.buildActivity(CloudAuthBaseInfoActivity.class).setup().get();
        settle();
        // Before review the status screen shows the waiting title.
        assertEquals(screen.getString(R.string.verification_wait_title),
                ((TextView) screen.findViewById(R.id.tv_verification_reason_title)).getText().toString());

        server.kyc.review(token, false, "blurry photo");
        // The check is fetched again before the screen is rebuilt, and the rebuilt screen must
        // show the failed title and a reason ending with the reviewer's text.
        CloudServiceHelper.getInstance().fetchAuthInfo(true).toBlocking().single();
        screen = Robolectric.buildActivity(CloudAuthBaseInfoActivity.class).setup().get();
        settle();
        assertEquals(screen.getString(R.string.verification_failed),
                ((TextView) screen.findViewById(R.id.tv_verification_reason_title)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_verification_reason)).getText().toString().endsWith("blurry photo"));
    }

    /** Types every text field of the user-info form and picks its work type, work and work name. */
    private static void fillUserInfo(CloudUserInfoConfirmActivity screen) throws InterruptedException {
        type(screen, R.id.cloud_user_info_confirm_first_name, "Ann");
        type(screen, R.id.cloud_user_info_confirm_last_name, "Lee");
        type(screen, R.id.cloud_user_info_confirm_country_code_edit, "0812345678");
        type(screen, R.id.cloud_user_info_confirm_email, "ann@example.com");
        type(screen, R.id.cloud_user_info_confirm_address, "Bangkok");
        type(screen, R.id.cloud_user_info_confirm_work_place, "Silom");
        type(screen, R.id.cloud_user_info_confirm_trade_amount, "1000");
        type(screen, R.id.cloud_user_info_confirm_bank_no, "1234567890");
        type(screen, R.id.cloud_user_info_confirm_trade_purpose, "Savings");
        // Three pickers in order, each a bottom menu with its own tag; the first row of each is
        // taken.
        pick(screen, R.id.cloud_user_info_confirm_work_type, "BottomMenuFragment", 0);
        pick(screen, R.id.cloud_user_info_confirm_work, "BottomPositionMenuFragment", 0);
        pick(screen, R.id.cloud_user_info_confirm_work_name, "BottomPositionNameMenuFragment", 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoConfirm_fillsPicksUploadsAndSaves() throws Exception {
        verified();
        // needConfirmUserInfo(1) is true before the form is saved and false afterwards, so the
        // save is what clears it.
        assertTrue(CloudServiceHelper.getInstance().needConfirmUserInfo(1).toBlocking().single());
        CloudUserInfoConfirmActivity screen = Robolectric.buildActivity(CloudUserInfoConfirmActivity.class).setup().get();
        settle();
        fillUserInfo(screen);
        pick(screen, R.id.cloud_user_info_confirm_trade_type, "BottomTradeTypeMenuFragment", 0);
        screen.findViewById(R.id.fl_upload_image).performClick();
        settle();
        pickPhoto(screen, photo());
        // With every field, the picks, the trade type and the photo in place, submit is enabled;
        // the last test shows the trade type alone holds it back.
        assertTrue(screen.findViewById(R.id.cloud_user_info_confirm_btn_action).isEnabled());

        screen.findViewById(R.id.cloud_user_info_confirm_btn_action).performClick();
        settle();
        // Saving ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(CloudServiceHelper.getInstance().needConfirmUserInfo(1).toBlocking().single());
    }

    @Test
    public void deposit_online_submitsAndOpensResult() throws Exception {
        verified();
        CloudDepositActivity deposit = cloudScreen(2, CloudDepositActivity.class);
        ((EditText) deposit.findViewById(R.id.et_input_amount)).setText("150");
        deposit.findViewById(R.id.btn_deposit).performClick();
        settle();

        Intent result = shadowOf(deposit).getNextStartedActivity();
        assertEquals(CloudDepositResultActivity.class.getName(), result.getComponent().getClassName());
        // The id defaults to 0 when the extra is missing, and the amount check below would then
        // fail.
        long id = result.getLongExtra("deposit_id", 0);
        assertEquals("150", CloudServiceHelper.getInstance().getDepositInfo(id).toBlocking().single().getAmount());
    }

    @Test
    public void depositResult_showsDeposit_cancels() throws Exception {
        verified();
        long method = addMethod("thb_bank", "BBL", "1234567890");
        long id = CloudServiceHelper.getInstance().createDeposit(params("channel", "thb_bank", "amount", "500",
                "currency", "thb", "payMethodId", method)).toBlocking().single().getId();
        Intent intent = new Intent().putExtra("deposit_id", id);
        CloudDepositResultActivity screen = Robolectric.buildActivity(CloudDepositResultActivity.class, intent).setup().get();
        settle();
        assertTrue(((TextView) screen.findViewById(R.id.tv_deposit_money)).getText().toString().contains("500"));
        assertEquals("1234567890", ((TextView) screen.findViewById(R.id.tv_deposit_account)).getText().toString());

        // Cancelling from the result screen leaves the deposit in state 1 on the server.
        screen.findViewById(R.id.tv_cancel_order).performClick();
        settle();
        assertEquals(1, CloudServiceHelper.getInstance().getDepositInfo(id).toBlocking().single().getState());
    }

    @Test
    public void withdraw_feeClampedBetweenServerBounds() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1234567890");
        CloudWithdrawActivity screen = cloudScreen(3, CloudWithdrawActivity.class);
        type(screen, R.id.et_input_amount, "1000");
        // 1000 gives a fee of 10.00 and 990.00 received; 900000 gives 500.00, so the fee stays
        // between 10 and 500.
        assertEquals("10.00", ((TextView) screen.findViewById(R.id.tv_fee)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_actual_num)).getText().toString().startsWith("990.00"));
        type(screen, R.id.et_input_amount, "900000");
        assertEquals("500.00", ((TextView) screen.findViewById(R.id.tv_fee)).getText().toString());
    }

    @Test
    public void withdrawResult_showsFee_cancels() throws Exception {
        verified();
        server.ledger.add(token, "spot", "thb", "trade", new BigDecimal("1000"));
        long method = addMethod("thb_bank", "BBL", "1234567890");
        long id = CloudServiceHelper.getInstance().withdraw(params("channel", "thb_bank", "amount", "1000",
                "currency", "thb", "payMethodId", method, "authToken", CloudServer.verify(server, CloudServer.WITHDRAW))).toBlocking().single();
        cloudScreen(3, CloudWithdrawActivity.class); // the form the result opens from loads the currency's setting
        Intent intent = new Intent().putExtra("withdraw_id", id);
        CloudWithdrawResultActivity screen = Robolectric.buildActivity(CloudWithdrawResultActivity.class, intent).setup().get();
        settle();
        assertTrue(((TextView) screen.findViewById(R.id.tv_fee_id)).getText().toString().contains("10"));

        // tap from Screens is used on this button rather than performClick.
        tap(screen.findViewById(R.id.btn_cancel_order));
        settle();
        assertEquals(5, CloudServiceHelper.getInstance().getWithdrawInfo(id).toBlocking().single().state);
    }

    @Test
    public void payMethods_listsTheUsersMethods_deleteConfirmed() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1111111111");
        addMethod("thb_bank", "KBANK", "2222222222");
        CloudPayMethodActivity screen = Robolectric.buildActivity(CloudPayMethodActivity.class).setup().get();
        settle();
        RecyclerView list = screen.findViewById(R.id.pay_method_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // The delete button works only once the swipe menu is open and the confirm dialog is
        // accepted; the list then shrinks together with the server's records.
        View item = row(list, 0);
        swipeLeft(item);
        item.findViewById(R.id.delete).performClick();
        // Runs the posted work that shows the confirm dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        settle();
        assertEquals(1, CloudServiceHelper.getInstance().getPayMethods().toBlocking().single().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void pickers_payFormThenItsBank() throws Exception {
        Intent intent = new Intent().putExtra("type", "payMethod");
        CloudPayChannelListActivity forms = Robolectric.buildActivity(CloudPayChannelListActivity.class, intent).setup().get();
        settle();
        // Row 3 of the pay-form list must be ars_cbu; its bank list holds two banks, and the
        // second one has code GAL.
        clickRow(forms.findViewById(R.id.recycler_view), 3);
        ShadowActivity shadowForms = shadowOf(forms);
        CloudPayFormBean form = (CloudPayFormBean) shadowForms.getResultIntent().getSerializableExtra("select_channel_info");
        assertEquals("ars_cbu", form.getCode());

        CloudSelectBankActivity banks = Robolectric.buildActivity(CloudSelectBankActivity.class,
                new Intent().putExtra("code", form.getCode())).setup().get();
        settle();
        RecyclerView bankList = banks.findViewById(R.id.cloud_recyclerview_bank);
        assertEquals(2, bankList.getAdapter().getItemCount());
        clickRow(bankList, 1);
        Intent picked = shadowOf(banks).getResultIntent();
        assertEquals("GAL", picked.getStringExtra("bankCode"));
        assertEquals("ars_cbu", picked.getStringExtra("channelNames"));
        // Picking a bank returns both bank code and channel code and finishes the picker.
        assertTrue(banks.isFinishing());
    }

    @Test
    public void onlinePayPicker_listsTheCurrencysDepositChannels() throws Exception {
        verified();
        Intent intent = new Intent().putExtra("currency", "thb").putExtra("type", "deposit");
        CloudSelectOnlinePayActivity picker = Robolectric.buildActivity(CloudSelectOnlinePayActivity.class, intent).setup().get();
        settle();
        // Row 1 of the deposit channels for thb must be thb_online.
        clickRow(picker.findViewById(R.id.recycler_view), 1);
        CloudChannelBean picked = (CloudChannelBean) shadowOf(picker).getResultIntent().getSerializableExtra("select_pay_info");
        assertEquals("thb_online", picked.getChannel());
    }

    @Test
    public void addPayMethod_bankAndAccount_securitySheet_showsInTheList() throws Exception {
        verified();
        // Giving the account an email makes the security sheet ask for an email code as well,
        // which confirmSheet then fills in.
        server.user.users.get(CloudServer.account).email = CloudServer.account + "@example.com";
        ActivityController<TradeSettingActivity> settings = fiatTab();
        View fiat = fiatPage(settings.get());
        fiat.findViewById(R.id.add_collection_ll).performClick();
        SignIn.await(() -> shadowOf(settings.get()).peekNextStartedActivity() != null);
        CloudAddPayMethodActivity add = Robolectric.buildActivity(CloudAddPayMethodActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        settle();
        ((HBCInputView) add.findViewById(R.id.cloud_form_bank_name)).getEditText().performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        CloudSelectBankActivity banks = Robolectric.buildActivity(CloudSelectBankActivity.class, pick).setup().get();
        settle();
        clickRow(banks.findViewById(R.id.cloud_recyclerview_bank), 0);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        ((HBCInputView) add.findViewById(R.id.cloud_form_bank_no)).getEditText().setText("1234567890");
        add.findViewById(R.id.btn_action).performClick();
        confirmSheet(add, CloudServer.BANK);

        SignIn.await(add::isFinishing);
        // Pausing and resuming the settings is expected to reload the fiat page's list, which must
        // now hold the new method.
        settings.pause().resume();
        settle();
        assertEquals(1, ((RecyclerView) fiat.findViewById(R.id.pay_method_list)).getAdapter().getItemCount());
        assertEquals("Bangkok Bank", CloudServiceHelper.getInstance().getPayMethods().toBlocking().single().get(0).getBankName());
    }

    @Test
    public void withdraw_securitySheet_opensResultOfTheServersWithdrawal() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1234567890");
        CloudWithdrawActivity screen = withdrawScreen();
        type(screen, R.id.et_input_amount, "1000");
        screen.findViewById(R.id.btn_withdraw).performClick();
        confirmSheet(screen, CloudServer.WITHDRAW);

        // After confirmation the screen starts the result screen once the server has replied, so
        // the test waits for that intent.
        SignIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        long id = next.getLongExtra("withdraw_id", 0);
        assertEquals("1000", CloudServiceHelper.getInstance().getWithdrawInfo(id).toBlocking().single().amount);
        CloudWithdrawResultActivity result = Robolectric.buildActivity(CloudWithdrawResultActivity.class, next).setup().get();
        settle();
        // The result screen shows the withdrawal id with a W prefix.
        assertEquals("W" + id, ((TextView) result.findViewById(R.id.tv_withdraw_id)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void identityCheck_baseInfoThenPhotosAndAgreement_waitsForReview() throws Exception {
        CloudAuthBaseInfoActivity step1 = cloudScreen(2, CloudAuthBaseInfoActivity.class);
        // the default nationality (172) asks the local names, both addresses and the laser code too
        for (int id : new int[]{R.id.et_first_name, R.id.et_last_name, R.id.et_passport, R.id.et_phone, R.id.et_job,
                R.id.et_origin_address, R.id.et_postcode, R.id.et_local_first_name, R.id.et_local_last_name,
                R.id.et_province, R.id.et_region, R.id.et_subregion, R.id.et_current_address, R.id.et_current_province,
                R.id.et_current_region, R.id.et_current_subregion, R.id.et_current_postcode, R.id.et_laser_code}) {
            // The same digits go into every field, which fits names as well as numeric fields such
            // as postcodes.
            type(step1, id, "10110");
        }
        pick(step1, R.id.sex_layout, "mBottomGenderMenuFragment", 0);
        pick(step1, R.id.marital_status_layout, "mBottomMarriageMenuFragment", 0);
        step1.findViewById(R.id.birthday_layout).performClick();
        // Runs the posted work that shows the date dialog; its positive button accepts the date it
        // opens on.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step1.findViewById(R.id.btn_action).performClick();

        Intent next = shadowOf(step1).getNextStartedActivity();
        CloudAuthUploadPhotoActivity step2 = Robolectric.buildActivity(CloudAuthUploadPhotoActivity.class, next).setup().get();
        step2.findViewById(R.id.rl_card_upload).performClick();
        settle();
        pickPhoto(step2, photo());
        step2.findViewById(R.id.rl_handheld_upload).performClick();
        settle();
        pickPhoto(step2, photo());
        ((CheckBox) step2.findViewById(R.id.kyc_agreement_choice)).setChecked(true);
        step2.findViewById(R.id.btn_verification_next).performClick();
        settle();

        // After submission the upload step starts the base-info screen again; the server holds a
        // waiting check with the typed first name.
        assertEquals(CloudAuthBaseInfoActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        CloudAuthBean state = CloudServiceHelper.getInstance().fetchAuthInfo(true).toBlocking().single();
        assertEquals(CloudAuthBean.AUTH_APPLY_STATE_WAITING, state.getApplyState());
        assertEquals("10110", state.getFirstName());
    }

    @Test
    public void tradeSettings_fiatTab_listsTheMethods_addOpensWithTwoFactors() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1234567890");
        server.user.users.get(CloudServer.account).email = CloudServer.account + "@example.com";
        TradeSettingActivity settings = fiatTab().get();
        View fiat = fiatPage(settings);
        // The method added through the API shows up in the fiat page's list.
        assertEquals(1, ((RecyclerView) fiat.findViewById(R.id.pay_method_list)).getAdapter().getItemCount());

        fiat.findViewById(R.id.addCardBtn).performClick();
        // The add button opens the add screen only after the page's checks run, so the test waits
        // for the started intent.
        SignIn.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(CloudAddPayMethodActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bankTransferDeposit_showsTheBoundBank_andTheTransferProofMarksItPaid() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1234567890");
        // the pay forms with their banks, which the app loads as a pay method is added
        CloudServiceHelper.getInstance().getPayForms(false).toBlocking().single();
        Routes.register();
        CloudDepositActivity deposit = cloudScreen(2, CloudDepositActivity.class);
        // Tapping the pay type starts the picker; its result is handed back with receiveResult,
        // after which the bound bank's name must appear.
        tap(deposit.findViewById(R.id.cloud_deposit_pay_type));
        Intent pick = shadowOf(deposit).getNextStartedActivity();
        CloudSelectOnlinePayActivity picker = Robolectric.buildActivity(CloudSelectOnlinePayActivity.class, pick).setup().get();
        settle();
        tap(row(picker.findViewById(R.id.recycler_view), 0));
        shadowOf(deposit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Bangkok Bank", ((TextView) deposit.findViewById(R.id.tv_bank_name)).getText().toString());
        // the bank's picture, from the server
        SignIn.await(() -> ((ImageView) deposit.findViewById(R.id.img_bank_icon)).getDrawable() != null);
        type(deposit, R.id.et_input_amount, "500");
        tap(deposit.findViewById(R.id.btn_deposit));
        SignIn.await(() -> shadowOf(deposit).peekNextStartedActivity() != null);
        Intent next = shadowOf(deposit).getNextStartedActivity();
        long id = next.getLongExtra("deposit_id", 0);
        CloudDepositResultActivity screen = Robolectric.buildActivity(CloudDepositResultActivity.class, next).setup().get();
        // the deposit has loaded
        SignIn.await(() -> screen.findViewById(R.id.tv_upload_image).isShown());
        settle();
        tap(screen.findViewById(R.id.tv_upload_image));
        settle();
        pickPhoto(screen, photo());
        // Confirm stays disabled until the proof photo is uploaded.
        SignIn.await(() -> screen.findViewById(R.id.tv_confirm_order).isEnabled());
        tap(screen.findViewById(R.id.tv_confirm_order));

        // paid (3), or already credited (4) once its channel settled it
        SignIn.await(() -> {
            int state = CloudServiceHelper.getInstance().getDepositInfo(id).toBlocking().single().getState();
            return state == 3 || state == 4;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void depositResult_qrPayment_showsAndSavesTheCode() throws Exception {
        verified();
        // A QR deposit needs no pay method; confirming on its result screen shows the code image.
        long id = CloudServiceHelper.getInstance().createDeposit(params("channel", "thb_qr", "amount", "150",
                "currency", "thb")).toBlocking().single().getId();
        CloudDepositResultActivity screen = Robolectric.buildActivity(CloudDepositResultActivity.class,
                new Intent().putExtra("deposit_id", id)).setup().get();
        settle();
        screen.findViewById(R.id.tv_confirm_order).performClick();
        SignIn.await(() -> screen.findViewById(R.id.qrCodeLayout).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) screen.findViewById(R.id.qrCodeImage)).getDrawable() != null);

        // The storage permission is granted first so the save goes ahead; the saved file must
        // reach the media scanner and must not be empty.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.qrCodeImageSaveBtn).performClick();
        assertEquals(screen.getString(R.string.me_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
    }

    @Test
    public void fiatScreens_keepDepositMinimum_withdrawBalanceAndMinimum_payMethodCap() throws Exception {
        verified();
        addMethod("thb_bank", "BBL", "1111111111");
        CloudDepositActivity deposit = cloudScreen(2, CloudDepositActivity.class);
        type(deposit, R.id.et_input_amount, "99.99");
        // 99.99 keeps the deposit button disabled, and 100 enables it, matching the server's
        // minimum.
        assertFalse(deposit.findViewById(R.id.btn_deposit).isEnabled());
        type(deposit, R.id.et_input_amount, "100");
        assertTrue(deposit.findViewById(R.id.btn_deposit).isEnabled());

        CloudWithdrawActivity withdraw = withdrawScreen();
        type(withdraw, R.id.et_input_amount, "6000");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // 6000 is more than the 5000 the withdraw screen seeds, and the screen refuses it with the
        // limit_2 toast.
        assertEquals(withdraw.getString(R.string.cloud_withdraw_limit_2), customToast());
        // 105 less the minimum fee of 10 is under the minimum of 100
        type(withdraw, R.id.et_input_amount, "105");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        assertEquals(withdraw.getString(R.string.cloud_withdraw_limit_4), customToast());
        settle();
        // Both refusals happen before any security sheet is opened, so no BottomMenuFragment
        // exists.
        assertEquals(null, withdraw.getFragmentManager().findFragmentByTag("BottomMenuFragment"));

        addMethod("thb_bank", "KBANK", "2222222222");
        addMethod("intl_swift", "SCB", "AB333333");
        CloudPayMethodActivity methods = Robolectric.buildActivity(CloudPayMethodActivity.class).setup().get();
        settle();
        methods.findViewById(R.id.pay_method_add).performClick();
        // With three methods, the add button starts no screen and shows the cap toast instead.
        assertEquals(null, shadowOf(methods).getNextStartedActivity());
        assertEquals(methods.getString(R.string.cloud_pay_method_add_limit_max), customToast());
    }

    @Test
    public void deposit_amountClearedAgain_disablesTheDeposit() throws Exception {
        verified();
        CloudDepositActivity deposit = cloudScreen(2, CloudDepositActivity.class);
        type(deposit, R.id.et_input_amount, "150");
        assertTrue(deposit.findViewById(R.id.btn_deposit).isEnabled());
        type(deposit, R.id.et_input_amount, "");
        // Clearing the amount disables the button again after it was enabled.
        assertFalse(deposit.findViewById(R.id.btn_deposit).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoConfirm_tradeTypePickedLast_enablesSubmit() throws Exception {
        verified();
        CloudUserInfoConfirmActivity screen = Robolectric.buildActivity(CloudUserInfoConfirmActivity.class).setup().get();
        settle();
        fillUserInfo(screen);
        screen.findViewById(R.id.fl_upload_image).performClick();
        settle();
        pickPhoto(screen, photo());
        // All fields, the three picks and the photo are not yet enough; submit stays disabled
        // until the trade type is picked, even when it is picked last.
        assertFalse(screen.findViewById(R.id.cloud_user_info_confirm_btn_action).isEnabled());
        pick(screen, R.id.cloud_user_info_confirm_trade_type, "BottomTradeTypeMenuFragment", 0);
        assertTrue(screen.findViewById(R.id.cloud_user_info_confirm_btn_action).isEnabled());
        // the screen kept this account's identity check in the app-wide cache; later classes sign in others
        KycInfoManager.getInstance().saveUserKycInfo(null);
    }
}
