/*
 * Runs the fiat API calls against an in-process stub server that is started once per class, with a
 * fresh login before each test. The tests cover identity submission and review, online and bank
 * deposits, the pay-method cap and forms, the security-code tokens, and withdrawals with their
 * fees, limits and freezing. Each call's Observable is made blocking: get reads its single value,
 * and failure returns the error code of the APIStatusErrorException it raised. The server's kyc,
 * ledger and user parts are called directly to approve checks and to read or seed balances.
 */
package com.renbetec.cloud.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.bean.CloudWithdrawInfo;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.login.SignIn;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Observable;

/**
 * The fiat jobs through CloudServiceHelper and the app's service interfaces against the
 * replacement server: identity check, deposit, pay methods, withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudFiatFlowTest.App.class)
public class CloudFiatFlowTest {

    /**
     * Sets the global settings in onCreate, so they are in place before any test builds a request.
     */
    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            GlobalConfig.setSettings(new GlobalConfig.Settings().setLocale("1.0").setChannel("test"));
        }
    }

    /**
     * One server for the whole class, started in startServer and stopped in stopServer; accounts
     * and balances on it outlive a single test.
     */
    private static StubServer server;
    /**
     * Session token of the login made before each test; the server's review and ledger calls are
     * keyed by it.
     */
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
        token = CloudServer.login(server, "user");
    }

    /**
     * Blocks until the Observable ends; single() throws when it emits no value or more than one,
     * which is why the cancel calls below add defaultIfEmpty(null).
     */
    private static <T> T get(Observable<T> call) {
        return call.toBlocking().single();
    }

    /**
     * Expects the call to fail with an APIStatusErrorException and returns its error code; a
     * success reaches fail(), and any other exception propagates out of the test.
     */
    private static String failure(Observable<?> call) {
        try {
            call.toBlocking().single();
            fail();
            return null;
        } catch (APIStatusErrorException e) {
            return e.getErrCode();
        }
    }

    /**
     * Uploads a four-byte temporary file as the multipart part named file and returns the server's
     * reply, which the tests store as a picture URL; the progress callback does nothing.
     */
    private String upload() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new ProgressRequestBody(file, p -> {
        }));
        return get(ApiRequestFactory.createMargin(CloudAuthService.class).imageUpload(part).compose(ApiRequestFactory.ucIntCodeTransformer()));
    }

    /**
     * Fields every identity check here shares; the country decides what else the server demands,
     * as the country 172 test shows.
     */
    private CloudAuthInfo baseInfo(int countryId) throws Exception {
        CloudAuthInfo info = new CloudAuthInfo();
        info.setAuthType(1);
        info.setAuthLevel(1);
        info.setCountryId(countryId);
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setCardNo("P1234567");
        info.setPhone("0812345678");
        info.setCardType(2);
        info.setCardPictureUrl(upload());
        info.setProtocol(true);
        return info;
    }

    /**
     * Submits the base identity for country 1 and has the server approve it; the deposit,
     * withdrawal and pay-method tests call it first.
     */
    private void verified() throws Exception {
        get(CloudServiceHelper.getInstance().submitAuth(baseInfo(1)));
        server.kyc.review(token, true, null);
    }

    /**
     * Fetches a fresh bank-use token for each call, because the cap test expects a token that has
     * already been presented to be refused.
     */
    private void addMethod(String code, String bank, String account) {
        Map<String, String> map = new HashMap<>();
        map.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        map.put("payChannel", "1");
        map.put("payChannelCode", code);
        map.put("accountNumber", account);
        map.put("bankCode", bank);
        get(CloudServiceHelper.getInstance().savePayMethod(map));
    }

    /**
     * Builds a map from alternating keys and values, so params("id", 5) gives {id=5}; with an odd
     * count the last key has no value and the loop throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void identityCheck_waitsForReview_thenPasses() throws Exception {
        get(CloudServiceHelper.getInstance().submitAuth(baseInfo(1)));
        // Right after submission the check is waiting and not passed; only the server-side review
        // below turns it into a pass.
        CloudAuthBean waiting = get(CloudServiceHelper.getInstance().fetchAuthInfo(true));
        assertEquals(CloudAuthBean.AUTH_APPLY_STATE_WAITING, waiting.getApplyState());
        assertFalse(waiting.isAuthPassed());

        server.kyc.review(token, true, null);
        assertTrue(get(CloudServiceHelper.getInstance().fetchAuthInfo(true)).isAuthPassed());
    }

    @Test
    public void identityCheck_country172_needsHandHeldPhotoAndLocalFields() throws Exception {
        CloudAuthInfo info = baseInfo(172);
        // Country 172 with only the base fields and card type 2 is refused with 400; card type 1
        // with a hand-held photo, local names and a current address is accepted and waits for
        // review.
        assertEquals("400", failure(CloudServiceHelper.getInstance().submitAuth(info)));

        info.setCardType(1);
        info.setHandCardPictureUrl(upload());
        info.setLocalFirstName("A");
        info.setLocalLastName("L");
        info.setCurrentAddress("Bangkok");
        get(CloudServiceHelper.getInstance().submitAuth(info));
        assertEquals(CloudAuthBean.AUTH_APPLY_STATE_WAITING, get(CloudServiceHelper.getInstance().fetchAuthInfo(true)).getApplyState());
    }

    @Test
    public void onlineDeposit_checksMinimum_paysAndCancels() throws Exception {
        verified();
        CloudServiceHelper helper = CloudServiceHelper.getInstance();
        // 99.99 is refused and 100 is accepted, so the thb_online minimum is 100 inclusive.
        assertEquals("400", failure(helper.createDeposit(params("channel", "thb_online", "amount", "99.99", "currency", "thb"))));

        long id = get(helper.createDeposit(params("channel", "thb_online", "amount", "100", "currency", "thb"))).getId();
        // States traced here: a new online deposit reads 2, after payFinish it reads 8, and after
        // confirmDeposit it reads 1; the pay URL is built from the api.host property and the
        // deposit id.
        assertEquals(2, get(helper.getDepositInfo(id)).getState());
        assertEquals("https://" + System.getProperty("api.host") + "/pay/" + id, get(helper.requestPayUrl(params("id", id))).getPayUrl());
        assertEquals(8, get(helper.payFinish(params("id", id))).getState());

        get(helper.confirmDeposit(params("id", id)));
        assertEquals(1, get(helper.getDepositInfo(id)).getState());
    }

    @Test
    public void paidDeposit_creditsTheBalance_withdrawalIsCheckedAndFrozenFromIt() throws Exception {
        verified();
        CloudServiceHelper helper = CloudServiceHelper.getInstance();
        long id = get(helper.createDeposit(params("channel", "thb_online", "amount", "2000", "currency", "thb"))).getId();
        // the user pays on the channel's page; the channel settles the payment
        new OkHttpClient().newCall(new Request.Builder().url(get(helper.requestPayUrl(params("id", id))).getPayUrl()).build()).execute().close();
        // Settlement happens on the server, so the test polls until the deposit reaches state 4
        // before reading the balance.
        SignIn.await(() -> get(helper.getDepositInfo(id)).getState() == 4);
        // The 2000 is credited to trade; compareTo is used so a value such as 2000.00 with a
        // different scale still counts as equal.
        assertEquals(0, new BigDecimal("2000").compareTo(server.ledger.get(token, "spot", "thb", "trade")));

        addMethod("thb_bank", "BBL", "1234567890");
        long method = get(helper.getPayMethods()).get(0).getId();
        // 2500 is more than the 2000 balance and is refused; 1500 then moves from trade to frozen,
        // leaving 500, and cancelling puts all 2000 back in trade.
        assertEquals("400", failure(helper.withdraw(params("channel", "thb_bank", "amount", "2500", "currency", "thb",
                "payMethodId", method, "authToken", CloudServer.verify(server, CloudServer.WITHDRAW)))));
        long withdrawal = get(helper.withdraw(params("channel", "thb_bank", "amount", "1500", "currency", "thb",
                "payMethodId", method, "authToken", CloudServer.verify(server, CloudServer.WITHDRAW))));
        assertEquals(0, new BigDecimal("500").compareTo(server.ledger.get(token, "spot", "thb", "trade")));
        assertEquals(0, new BigDecimal("1500").compareTo(server.ledger.get(token, "spot", "thb", "frozen")));
        get(helper.updateWithdraw(params("id", withdrawal)).defaultIfEmpty(null));
        assertEquals(0, new BigDecimal("2000").compareTo(server.ledger.get(token, "spot", "thb", "trade")));
    }

    @Test
    public void bankDeposit_needsOwnPayMethodOfTheChannel() throws Exception {
        verified();
        CloudServiceHelper helper = CloudServiceHelper.getInstance();
        // A bank deposit without a pay method of thb_bank fails with 30035; once one is added and
        // its id is sent, the deposit reports the full bank name for code BBL.
        assertEquals("30035", failure(helper.createDeposit(params("channel", "thb_bank", "amount", "500", "currency", "thb"))));

        addMethod("thb_bank", "BBL", "1234567890");
        List<CloudPayMethodBean> methods = get(helper.getPayMethods("thb_bank"));
        long id = get(helper.createDeposit(params("channel", "thb_bank", "amount", "500", "currency", "thb",
                "payMethodId", methods.get(0).getId()))).getId();
        assertEquals("Bangkok Bank", get(helper.getDepositInfo(id)).getRemittanceBankName());
    }

    @Test
    public void payMethods_capOfThree_freedByDelete() throws Exception {
        // Before verification even an empty save is refused, with code 1000.
        assertEquals("1000", failure(CloudServiceHelper.getInstance().savePayMethod(new HashMap<>())));
        verified();
        addMethod("thb_bank", "BBL", "1111111111");
        addMethod("thb_bank", "KBANK", "2222222222");
        addMethod("intl_swift", "SCB", "AB333333");
        Map<String, String> fourth = new HashMap<>();
        fourth.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        fourth.put("payChannelCode", "thb_bank");
        fourth.put("accountNumber", "4444444444");
        fourth.put("bankCode", "BBL");
        // Three methods over two channels fill the cap, so a fourth with a fresh token is refused
        // with 400.
        assertEquals("400", failure(CloudServiceHelper.getInstance().savePayMethod(fourth)));

        long first = get(CloudServiceHelper.getInstance().getPayMethods()).get(0).getId();
        get(CloudServiceHelper.getInstance().deletePayMethod(params("id", first)));
        // After a delete, the same map still fails because its token was already presented in the
        // refused save; a new token lets it in, and the count is back at three.
        assertEquals("400", failure(CloudServiceHelper.getInstance().savePayMethod(fourth)));
        fourth.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        get(CloudServiceHelper.getInstance().savePayMethod(fourth));
        assertEquals(3, get(CloudServiceHelper.getInstance().getPayMethods()).size());
    }

    @Test
    public void securitySheet_wrongCodeRefused_tokenOnlyForItsUse() throws Exception {
        verified();
        UserCenterRemoteDataSource source = UserCenterRemoteDataSource.getInstance();
        get(source.sendSmsCode(RequestParams.create().put("use_type", CloudServer.BANK).getParams()));
        // A wrong SMS code for the bank use is refused with 1012.
        assertEquals("1012", failure(source.getSecurityStrategyVerify(RequestParams.create().put("use_type", CloudServer.BANK)
                .put("sms_code", "wrong").getParams()).compose(ApiRequestFactory.ucIntCodeTransformer())));

        Map<String, String> map = new HashMap<>();
        // A token verified for withdrawal is refused for saving a pay method, so each token counts
        // only for its own use.
        map.put("authToken", CloudServer.verify(server, CloudServer.WITHDRAW));
        map.put("payChannelCode", "thb_bank");
        map.put("accountNumber", "1234567890");
        map.put("bankCode", "BBL");
        assertEquals("400", failure(CloudServiceHelper.getInstance().savePayMethod(map)));
    }

    @Test
    public void cbuForm_needsValidCbuAndCuit() throws Exception {
        verified();
        Map<String, String> map = new HashMap<>();
        map.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        map.put("payChannelCode", "ars_cbu");
        map.put("bankCode", "BNA");
        // A CBU with a broken check digit is refused; the valid one, with the CUIT sent as cuil,
        // saves, and the ars_cbu list then holds exactly one method.
        map.put("accountNumber", "2850590940090418135200");
        map.put("cuil", "20123456786");
        assertEquals("400", failure(CloudServiceHelper.getInstance().savePayMethod(map)));

        map.put("accountNumber", "2850590940090418135201");
        map.put("authToken", CloudServer.verify(server, CloudServer.BANK));
        get(CloudServiceHelper.getInstance().savePayMethod(map));
        assertEquals(1, get(CloudServiceHelper.getInstance().getPayMethods("ars_cbu")).size());
    }

    @Test
    public void withdraw_feeClampedToMinimum_limitsShrink_cancelOnce() throws Exception {
        verified();
        // The balance is seeded straight into the ledger, so no deposit is needed.
        server.ledger.add(token, "spot", "thb", "trade", new BigDecimal("1000"));
        addMethod("thb_bank", "BBL", "1234567890");
        CloudServiceHelper helper = CloudServiceHelper.getInstance();
        long method = get(helper.getPayMethods()).get(0).getId();
        // 600000 is refused with 400; the 1000 withdrawal that follows gets a fee of 10.00 and
        // pays out 990.00.
        assertEquals("400", failure(helper.withdraw(params("channel", "thb_bank", "amount", "600000", "currency", "thb",
                "payMethodId", method, "authToken", CloudServer.verify(server, CloudServer.WITHDRAW)))));

        long id = get(helper.withdraw(params("channel", "thb_bank", "amount", "1000", "currency", "thb",
                "payMethodId", method, "authToken", CloudServer.verify(server, CloudServer.WITHDRAW))));
        CloudWithdrawInfo info = get(helper.getWithdrawInfo(id));
        assertEquals("10.00", info.fee);
        assertEquals("990.00", info.realAmount);
        CloudLegalCurrencyBean setting = get(ApiRequestFactory.createMargin(CloudAuthService.class).getCurrencySetting("thb")
                .compose(ApiRequestFactory.ucIntCodeTransformer())).get(0);
        // The daily total left is 1999000, shrunk by the 1000 just withdrawn.
        assertEquals("1999000", setting.getDailyTotal());

        get(helper.updateWithdraw(params("id", id)).defaultIfEmpty(null));
        // Cancelling moves the withdrawal to state 5, and a second cancel of the same id is
        // refused with 400.
        assertEquals(5, get(helper.getWithdrawInfo(id)).state);
        assertEquals("400", failure(helper.updateWithdraw(params("id", id))));
    }
}
