package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renbetec.account.api.AccountService;
import com.renbetec.account.entity.SubaccountQueryData;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.margin.entity.MarginBalanceQueryData;
import com.renbetec.margin.service.MarginService;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.network.OtcHttpLayerTest;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.service.OTCService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The finance rules as the app's own FinanceService meets them on the replacement server:
 * transfers between exchange and margin account check the amount and the pair, a withdrawal
 * freezes its amount and fee in the server's one ledger until it is canceled, and a canceled one cannot be canceled again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtcHttpLayerTest.App.class)
public class FinanceAreaRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    static FinanceService finance(String token) {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientSetup.initClients();
        AccountHelper.getInstance().setProToken(token);
        return ApiRequestFactory.createPro(FinanceService.class);
    }

    static <T> T call(Observable<com.renbetec.baselib.network.response.StringStatusResponse<T>> request) {
        return request.compose(ApiRequestFactory.<T>stringStatusTransformer()).toBlocking().single();
    }

    private static String refusal(Runnable call) {
        try {
            call.run();
            fail();
            return null;
        } catch (APIStatusErrorException e) {
            return e.getErrCode();
        }
    }

    private static Map<String, String> transfer(String currency, String amount) {
        Map<String, String> body = new HashMap<>();
        body.put("symbol", "btcusdt");
        body.put("currency", currency);
        body.put("amount", amount);
        return body;
    }

    @Test
    public void marginTransfer_checksAmountAndPair_andMovesTheBalance() {
        FinanceService service = finance("transfer-user");
        assertEquals("insufficient-balance", refusal(() -> call(service.transferIn(transfer("usdt", "20000")))));
        assertEquals("invalid-currency", refusal(() -> call(service.transferIn(transfer("eth", "1")))));

        call(service.transferIn(transfer("usdt", "100")));
        call(service.transferOut(transfer("usdt", "40")));

        List<MarginBalanceQueryData> margin = call(ApiRequestFactory.createPro(MarginService.class).getMaginBalanceWithSymbol("btcusdt"));
        String usdt = null;
        for (SubaccountQueryData row : margin.get(0).getList()) {
            if (row.getCurrency().equals("usdt") && row.getType().equals("trade")) {
                usdt = row.getBalance();
            }
        }
        assertEquals("60", usdt);
        List<FinanceRecordItem> records = call(service.queryAllFinances(RequestParams.create()
                .put("currency", "usdt").put("size", 10).getParams()));
        assertEquals("margin-transfer-out", records.get(0).getType());
        assertEquals("margin-transfer-in", records.get(1).getType());
    }

    @Test
    public void withdrawal_freezesUntilCanceled_andCancelsOnce() {
        FinanceService service = finance("withdraw-user");
        Map<String, Object> auth = RequestParams.create().put("AuthData", "{\"email_code\":\"123456\"}").getParams();
        Map<String, Object> body = RequestParams.create().put("currency", "btc").put("amount", "0.5")
                .put("fee", "0.001").put("address", "btc-address").put("fast-type", "0").getParams();
        long id = Long.parseLong(call(service.createWithdraw(auth, body)));

        FinanceRecordItem record = call(service.queryAllFinances(RequestParams.create().put("currency", "btc").getParams())).get(0);
        assertEquals("submitted", record.getState());
        assertEquals("0.501", FinanceServer.server.ledger.get("withdraw-user", "spot", "btc", "frozen").toPlainString());
        call(service.withdrawCancel(id));
        assertEquals(0, FinanceServer.server.ledger.get("withdraw-user", "spot", "btc", "frozen").signum());
        assertEquals("canceled", call(service.queryAllFinances(RequestParams.create().put("currency", "btc").getParams())).get(0).getState());
        assertEquals("withdraw-cannot-cancel", refusal(() -> call(service.withdrawCancel(id))));
    }

    @Test
    public void otcWallets_areKeptApartForTwoUsers() {
        finance("otc-first");
        FinanceServer.signIn("otc-first");
        Map<String, Object> params = RequestParams.create().put("currency", "usdt").put("amount", "100")
                .put("from", "spot").put("to", "otc").getParams();
        ApiRequestFactory.createPro(AccountService.class).getTransferResult(params)
                .compose(ApiRequestFactory.<Integer>ucIntCodeTransformer()).toBlocking().single();
        assertEquals("5100", otcUsdt());
        FinanceServer.signIn("otc-second");
        assertEquals("5000", otcUsdt());
    }

    /** The USDT of the signed-in user's OTC wallet, as the OTC screens load it. */
    private static String otcUsdt() {
        return new BigDecimal(ApiRequestFactory.createOtc(OTCService.class).getWalletByCoinId(2)
                .compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single().getAvaialAble()).stripTrailingZeros().toPlainString();
    }

    @Test
    public void otcTransfer_refusesMoreThanTheAccountHas() {
        finance("otc-rules-user");
        AccountService account = ApiRequestFactory.createPro(AccountService.class);
        for (String from : new String[]{"spot", "otc"}) {
            Map<String, Object> params = RequestParams.create().put("currency", "usdt").put("amount", "20000")
                    .put("from", from).put("to", from.equals("otc") ? "spot" : "otc").getParams();
            assertEquals("1002", refusal(() -> account.getTransferResult(params)
                    .compose(ApiRequestFactory.<Integer>ucIntCodeTransformer()).toBlocking().single()));
        }
        assertEquals("10000", FinanceServer.server.ledger.get("otc-rules-user", "spot", "usdt", "trade").toPlainString());
        assertEquals("5000", FinanceServer.server.ledger.get("otc-rules-user", "otc", "usdt", "trade").toPlainString());
    }
}
