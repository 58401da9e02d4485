/*
 * Runs each finance screen under Robolectric against the stub server that FinanceServer starts
 * once for the class, signing in a differently named user in each test. Screens are opened with
 * the intents the app would send, or with the intent a previous screen queued, and their results
 * are read back as text. texts flattens a view tree into newline-ended strings, laying out any
 * RecyclerView first so its rows exist, and row picks a list row by its first text.
 * FinanceServer.await waits on each asynchronous outcome, and several tests also read the server's
 * ledger to check that the money moved.
 */
package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.BaseMVPFragment;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.bean.CurrencyAddrWithTag;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.ui.AddVirtualAddressActivity;
import com.renbetec.finance.ui.CurrencyDepositActivity;
import com.renbetec.finance.ui.CurrencyDetailActivity;
import com.renbetec.finance.ui.CurrencyFinanceRecordActivity;
import com.renbetec.finance.ui.CurrencyOneOffDepositActivity;
import com.renbetec.finance.ui.DepositListActivity;
import com.renbetec.finance.ui.ManagerVirtualAddressActivity;
import com.renbetec.finance.ui.LoanActivity;
import com.renbetec.finance.ui.LoanSymbolDetailActivity;
import com.renbetec.finance.ui.OneOffAddressHistoryActivity;
import com.renbetec.finance.ui.OtcCurrencyFinanceRecordActivity;
import com.renbetec.finance.ui.OtcTransferActivity;
import com.renbetec.finance.ui.TransferActivity;
import com.renbetec.finance.ui.TransferOrderActivity;
import com.renbetec.finance.ui.WithDrawListActivity;
import com.renbetec.finance.ui.WithdrawActivity;
import com.renbetec.network.RequestParams;
import com.renbetec.recharge.ui.CloudRechargeActivity;
import com.renbetec.trade.bean.TradeType;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Each job of the finance screens, opened the way the app opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server lives for the whole class; tests share it and stay apart only through their
        // user names.
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    /** The texts of the views under a view; a list is laid out on a phone-sized area first. */
    static String texts(View view) {
        // Measures and lays out a list at exactly 480 by 1600 pixels so it binds the rows that
        // fit; without a layout pass a RecyclerView has no children to read.
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 1600);
        }
        // A TextView ends the recursion with its text followed by a newline, so a row's texts read
        // as title, newline, value, newline.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // Children are visited in order, so the result follows the tree depth-first; views that
        // are neither text nor groups add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The row of a list whose first text is the title, the list laid out first. */
    static View row(RecyclerView list, String title) {
        // This first call only lays the list out; its text is discarded.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the newline after the title keeps a title such as BTC from matching a row
            // whose first text merely begins with it.
            if (texts(list.getChildAt(i)).startsWith(title + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A withdrawal of the signed-in user, made through the app's own service. */
    private static void withdrawn(String user, String currency, String amount, String fee) {
        // Signs the user in first so the service call runs under that login, then withdraws to a
        // made-up address named after the currency.
        FinanceServer.signIn(user);
        FinanceServer.call(FinanceServer.finance().createWithdraw(FinanceServer.smsCodes(user),
                RequestParams.create().put("currency", currency).put("amount", amount).put("fee", fee)
                        .put("address", currency + "-address").put("fast-type", "0").getParams()));
    }

    /** The balances tab values each coin in USD: a new user's 10000 USDT. */
    @Test
    public void balancesTab_valuesEachCoinInUsd() throws Exception {
        FinanceServer.signIn("balances-user");
        // The main activity opens on the balances tab because the intent's action is the balances
        // key.
        HuobiMainActivity main = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.balanceKey)).setup().get();
        RecyclerView list = main.findViewById(R.id.asset_detail);
        // The list fills asynchronously, so the row is awaited before its converted value is read.
        assertTrue(FinanceServer.await(() -> row(list, "USDT") != null));
        assertEquals("10000.00", ((TextView) row(list, "USDT").findViewById(R.id.item_balance_detail_convert_value)).getText().toString());
    }

    @Test
    public void financeRecords_listTheCurrencysRecords_andCancelTheSubmittedWithdrawal() throws Exception {
        // The 1.5 eth withdrawal with a 0.01 fee is made before the screen opens, so the list's
        // first load already holds it.
        withdrawn("records-user", "eth", "1.5", "0.01");
        View root = Robolectric.buildActivity(CurrencyFinanceRecordActivity.class,
                new Intent().putExtra("coin_type", "eth")).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("1.5")));
        View cancel = root.findViewById(R.id.item_finance_record_cancel);
        // The cancel button must be shown with a laid-out size, not merely present, since only
        // then could a user tap it.
        assertTrue(cancel.isShown() && cancel.getWidth() > 0 && cancel.getHeight() > 0);
        cancel.performClick();
        // the list reloads with the withdrawal canceled, its amount and fee free again
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("Canceled\n")));
        // The user's frozen spot eth is checked by sign, so zero at any scale passes.
        assertEquals(0, FinanceServer.server.ledger.get("records-user", "spot", "eth", "frozen").signum());
    }

    @Test
    public void addressBook_addsAnAddressThroughTheSecuritySheet() throws Exception {
        FinanceServer.signIn("book-user");
        ManagerVirtualAddressActivity book = Robolectric.buildActivity(ManagerVirtualAddressActivity.class, new Intent()
                .putExtra("coin_type", "btc").putExtra("chain", "btc")).setup().get();
        book.findViewById(R.id.add_address_tv).performClick();
        // The book starts the add screen for a result; the same intent builds the add screen here
        // and later carries the result back.
        Intent add = Shadows.shadowOf(book).getNextStartedActivityForResult().intent;
        AddVirtualAddressActivity activity = Robolectric.buildActivity(AddVirtualAddressActivity.class, add).setup().get();
        // the security settings have loaded (their loading dialog is gone)
        assertTrue(FinanceServer.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        ((TextView) activity.findViewById(R.id.add_address_address)).setText("1BookAddress");
        // Submitting brings up the security sheet, which is found as the BottomMenuFragment once
        // it is attached.
        activity.findViewById(R.id.add_address_submit).performClick();
        assertTrue(FinanceServer.await(() -> activity.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null));
        DialogFragment sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        sheet.getView().findViewById(R.id.tv_sms_send).performClick();
        // The code exists on the server only after the sheet's send has been handled, so the test
        // waits for it before typing it in.
        assertTrue(FinanceServer.await(() -> FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", "book-user") != null));
        ((TextView) sheet.getView().findViewById(R.id.et_sms_input)).setText(FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", "book-user"));
        sheet.getView().findViewById(R.id.btn_action).performClick();
        // The add screen finishing after the verified submit marks the address as saved.
        assertTrue(FinanceServer.await(activity::isFinishing));

        // Robolectric does not deliver results by itself, so the OK result is handed to the book
        // by hand; the test then expects the book's list to show the new address.
        Shadows.shadowOf(book).receiveResult(add, Activity.RESULT_OK, new Intent());
        View list = book.findViewById(R.id.manager_address_rv);
        assertTrue(texts(list), FinanceServer.await(() -> texts(list).contains("1BookAddress")));
    }

    @Test
    public void rechargeCampaigns_listTheOngoingOne() throws Exception {
        FinanceServer.signIn("recharge-user");
        View root = Robolectric.buildActivity(CloudRechargeActivity.class).setup().get().getWindow().getDecorView();
        // The ongoing campaign is recognized by the ETH text appearing anywhere on the screen.
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("ETH")));
    }

    @Test
    public void rechargeCampaigns_closedScreen_takesNoMoreRefreshEvents() throws Exception {
        FinanceServer.signIn("recharge-closed-user");
        ActivityController<CloudRechargeActivity> screen = Robolectric.buildActivity(CloudRechargeActivity.class).setup();
        // The tabs are copied into a new list so the references outlive the screen's teardown; the
        // screen must hold exactly two.
        List<Fragment> tabs = new ArrayList<>(screen.get().getSupportFragmentManager().getFragments());
        assertEquals(2, tabs.size());
        // pause, stop and destroy run the lifecycle as a closing screen would; afterwards no tab
        // presenter may still be registered on the default EventBus.
        screen.pause().stop().destroy();
        for (Fragment tab : tabs) {
            assertFalse(EventBus.getDefault().isRegistered(((BaseMVPFragment) tab).getPresenter()));
        }
    }

    @Test
    public void coinDetail_showsItsLastRecords() throws Exception {
        // The info's figures match this move: 1.629 + 0.371 = 2, where 0.371 is the 0.37 withdrawn
        // plus the 0.001 fee.
        withdrawn("detail-user", "btc", "0.37", "0.001");
        BalanceDetailInfo info = new BalanceDetailInfo();
        info.setCurrency("btc");
        info.setAvailableAble("1.629");
        info.setOnOrders("0.371");
        info.setTradeType(TradeType.PRO);
        View root = Robolectric.buildActivity(CurrencyDetailActivity.class,
                new Intent().putExtra("currency_detail_info", info)).setup().get().getWindow().getDecorView();
        // The trailing newline makes 0.37 match a whole text, not the start of 0.371.
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("0.37\n")));
    }

    @Test
    public void coinDetail_statusBitOfASuspendedDepositSwapsOnlyItsLabel() throws Exception {
        FinanceServer.signIn("status-user");
        // ltc and btc share one check: ltc's deposit label must switch to the error text, btc's
        // keeps the normal one, and both withdraw labels stay the same.
        for (String currency : new String[]{"ltc", "btc"}) {
            BalanceDetailInfo info = new BalanceDetailInfo();
            info.setCurrency(currency);
            info.setAvailableAble("0");
            info.setOnOrders("0");
            info.setTradeType(TradeType.PRO);
            CurrencyDetailActivity activity = Robolectric.buildActivity(CurrencyDetailActivity.class,
                    new Intent().putExtra("currency_detail_info", info)).setup().get();
            TextView deposit = activity.findViewById(R.id.currency_detail_deposit_txt_view);
            String expected = activity.getString(currency.equals("ltc") ? R.string.currency_detail_deposit_error : R.string.currency_detail_deposit);
            // The label is awaited because the status arrives after the screen opens.
            assertTrue(currency, FinanceServer.await(() -> deposit.getText().toString().equals(expected)));
            assertEquals(activity.getString(R.string.currency_detail_withdraw),
                    ((TextView) activity.findViewById(R.id.currency_detail_withdraw_txt_view)).getText().toString());
        }
    }

    @Test
    public void deposit_showsTheAddressOfTheCurrency() throws Exception {
        FinanceServer.signIn("deposit-user");
        CurrencyDepositActivity activity = Robolectric.buildActivity(CurrencyDepositActivity.class,
                new Intent().putExtra("coin_type", "usdt")).setup().get();
        TextView address = activity.findViewById(R.id.currency_deposit_address);
        assertTrue(texts(activity.getWindow().getDecorView()), FinanceServer.await(() -> address.getText().length() > 0));
        FinanceService service = FinanceServer.finance();
        // The expected address is fetched through the same service for the usdt chain, so the test
        // fixes no address of its own.
        assertEquals(FinanceServer.call(service.getDepositAddress(RequestParams.create()
                .put("currency", "usdt").put("chain", "usdt").getParams())), address.getText().toString());
        // the EOS chip switches to that chain's address and its tag
        row(activity.findViewById(R.id.deposit_chain_list), "EOS").performClick();
        // The EOS chip maps to the chain eosusdt, whose address comes with a tag; both must
        // replace the shown values.
        CurrencyAddrWithTag eos = FinanceServer.call(service.getDepositAddressWithTag(RequestParams.create()
                .put("currency", "usdt").put("chain", "eosusdt").getParams()));
        TextView tag = activity.findViewById(R.id.currency_deposit_tag);
        assertTrue(FinanceServer.await(() -> address.getText().toString().equals(eos.getAddress()) && tag.getText().toString().equals(eos.getTag())));
    }

    @Test
    public void otcTransfer_movesTheAmountIntoTheOtcWallet() throws Exception {
        FinanceServer.signIn("otc-user");
        OtcTransferActivity activity = Robolectric.buildActivity(OtcTransferActivity.class,
                new Intent().putExtra("CURRENCY", "usdt")).setup().get();
        TextView amount = activity.findViewById(R.id.transfer_edit_amount);
        // The USDT text shows the screen has loaded its currency before the amount is set.
        assertTrue(FinanceServer.await(() -> texts(activity.getWindow().getDecorView()).contains("USDT")));
        amount.setText("100");
        activity.findViewById(R.id.btn_action).performClick();
        // the OTC wallet (the OTC area's) is the ledger's OTC account: the screen's OTC side shows the move
        assertTrue(FinanceServer.await(() -> new BigDecimal("5100").compareTo(FinanceServer.server.ledger.get("otc-user", "otc", "usdt", "trade")) == 0));
        // The arrow swaps the direction, so the available text then shows the OTC side's 5100 to
        // six decimals.
        activity.findViewById(R.id.transfer_image).performClick();
        TextView available = activity.findViewById(R.id.transfer_available_text);
        assertTrue(available.getText().toString(), FinanceServer.await(() -> available.getText().toString().equals("Available: 5100.000000 USDT")));
        // the record menu lists the transfer among the OTC wallet's records
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.currency_detail_record, 0);
        View records = Robolectric.buildActivity(OtcCurrencyFinanceRecordActivity.class, Shadows.shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.currency_history_list);
        // The record texts must start with the Amount label and 100, so this transfer heads the
        // list.
        assertTrue(texts(records), FinanceServer.await(() -> texts(records).startsWith("Amount\n100\n")));
    }

    @Test
    public void marginTransfer_showsTheMoveInBothAccounts() throws Exception {
        FinanceServer.signIn("margin-user");
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, new Intent().putExtra("SYMBOL", "btcusdt")
                .putExtra("BASE_CURRENCY", "btc").putExtra("QUOTE_CURRENCY", "usdt")).setup().get();
        TextView available = activity.findViewById(R.id.transfer_available_text);
        // Before the move, the exchange side shows 2 btc to eight decimals.
        assertTrue(FinanceServer.await(() -> available.getText().toString().equals("Available: 2.00000000 BTC")));
        ((TextView) activity.findViewById(R.id.transfer_edit_amount)).setText("0.5");
        activity.findViewById(R.id.btn_action).performClick();
        // After 0.5 moves to margin, the exchange side shows 2 - 0.5 = 1.5.
        assertTrue(available.getText().toString(), FinanceServer.await(() -> available.getText().toString().equals("Available: 1.50000000 BTC")));
        // margin -> exchange shows what the margin account may give back
        activity.findViewById(R.id.transfer_image).performClick();
        assertEquals("Available: 0.50000000 BTC", available.getText().toString());
        // Here the ledger is keyed by the pro token rather than the sign-in name, and the margin
        // account by the pair btcusdt.
        String user = AccountHelper.getInstance().getProToken();
        assertEquals("0.5", FinanceServer.server.ledger.get(user, "btcusdt", "btc", "trade").toPlainString());
        assertEquals("1.5", FinanceServer.server.ledger.get(user, "spot", "btc", "trade").toPlainString());
        // the record menu lists the pair's transfers
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.currency_detail_record, 0);
        View records = Robolectric.buildActivity(TransferOrderActivity.class, Shadows.shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.transfer_order_rv);
        // (?s) lets .* run across newlines, so the pattern checks the order of direction, amount
        // and status in the first record while skipping the texts between them.
        assertTrue(texts(records), FinanceServer.await(() -> texts(records).matches("(?s)From the exchange account\n.*\n0.5\n.*\nConfirmed\n.*")));
    }

    @Test
    public void marginPair_borrowsAndListsTheLoan() throws Exception {
        FinanceServer.signIn("loan-user");
        LoanSymbolDetailActivity detail = Robolectric.buildActivity(LoanSymbolDetailActivity.class,
                new Intent().putExtra("symbol", "btcusdt")).setup().get();
        detail.findViewById(R.id.loan_symbol_detail_loan).performClick();
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView available = loan.findViewById(R.id.loan_available);
        // The first figure shown is 1000.000; after 250 is borrowed on the quote tab, it must read
        // 1000 - 250 = 750.000.
        assertTrue(FinanceServer.await(() -> available.getText().toString().equals("1000.000")));
        loan.findViewById(R.id.loan_quote_tab).performClick();
        ((TextView) loan.findViewById(R.id.loan_amount)).setText("250");
        loan.findViewById(R.id.loan_confirm).performClick();
        assertTrue(available.getText().toString(), FinanceServer.await(() -> available.getText().toString().equals("750.000")));

        // A new detail screen is built so its loan list loads with the loan just made.
        detail = Robolectric.buildActivity(LoanSymbolDetailActivity.class, new Intent().putExtra("symbol", "btcusdt")).setup().get();
        View loans = detail.findViewById(R.id.loan_symbol_detail_list);
        TextView loaned = detail.findViewById(R.id.loan_symbol_detail_quote_loaned_amount);
        // The loan row must show USDT and then 250, and the quote loaned total must read 250 to
        // eight decimals.
        assertTrue(texts(loans), FinanceServer.await(() -> texts(loans).matches("(?s)USDT\n.*\n250\n.*")
                && loaned.getText().toString().equals("250.00000000")));
    }

    @Test
    public void oneOffDeposit_assignsAnAddressTheHistoryLists() throws Exception {
        FinanceServer.signIn("oneoff-user");
        CurrencyOneOffDepositActivity activity = Robolectric.buildActivity(CurrencyOneOffDepositActivity.class,
                new Intent().putExtra("coin_type", "eth")).setup().get();
        // The notice is captured straight after setup, so the wait below can tell it apart from
        // every other dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        // the notice's first confirmation asks for an address once the query found none
        assertTrue(FinanceServer.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d != notice && d.isShowing())));
        notice.findViewById(R.id.dialog_confirm_btn).performClick();
        TextView address = activity.findViewById(R.id.currency_deposit_address);
        // The assigned address is recognized by its oneoffeth prefix.
        assertTrue(FinanceServer.await(() -> address.getText().toString().startsWith("oneoffeth")));

        activity.findViewById(R.id.currency_deposit_history_address_tv).performClick();
        View history = Robolectric.buildActivity(OneOffAddressHistoryActivity.class, Shadows.shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.hisory_order_rv);
        // The history's first row must begin with the address just shown.
        assertTrue(texts(history), FinanceServer.await(() -> texts(history).startsWith(address.getText() + "\n")));
    }

    @Test
    public void depositList_opensTheDepositOfTheTappedCurrency() throws Exception {
        FinanceServer.signIn("deposit-list-user");
        DepositListActivity activity = Robolectric.buildActivity(DepositListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.deposit_rv);
        assertTrue(texts(list), FinanceServer.await(() -> row(list, "ETH") != null));
        // LTC's deposits are suspended
        assertEquals(null, row(list, "LTC"));
        row(list, "ETH").performClick();
        // peek leaves the intent queued for the get that follows.
        assertTrue(FinanceServer.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null));
        Intent deposit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrencyDepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals("eth", deposit.getStringExtra("coin_type"));
    }

    @Test
    public void withdrawList_putsTheCurrencyWithSavedAddressesFirst_andOpensItsWithdraw() throws Exception {
        FinanceServer.signIn("withdraw-list-user");
        VirtualAddressInfo address = new VirtualAddressInfo();
        address.setCurrency("ltc");
        address.setAddress("LtcBookAddress");
        // The ltc address is saved through the service before the list opens, which is why LTC
        // must lead the list.
        FinanceServer.call(FinanceServer.finance().addWithdrawAddress(FinanceServer.smsCodes("withdraw-list-user"), address));
        WithDrawListActivity activity = Robolectric.buildActivity(WithDrawListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.withdraw_rv);
        // LTC must be the list's first text while BTC is still present, so the currency with a
        // saved address moved up without displacing the others.
        assertTrue(texts(list), FinanceServer.await(() -> texts(list).startsWith("LTC\n") && row(list, "BTC") != null));
        row(list, "LTC").performClick();
        Intent withdraw = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("ltc", withdraw.getStringExtra("CURRENCY"));
    }

    @Test
    public void rechargeCampaigns_anEndedOneThatReachedItsTargetShowsAFullBar() throws Exception {
        FinanceServer.signIn("recharge-ended-user");
        View root = Robolectric.buildActivity(CloudRechargeActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("BTC")));
        ProgressBar bar = campaignBar(root, "BTC");
        // An ended campaign that reached its target draws a full bar, with progress equal to max.
        assertEquals(bar.getMax(), bar.getProgress());
    }

    /**
     * Finds a campaign row by its name view and returns that row's progress bar. Other groups are
     * searched depth-first, and null means no bound row has that name.
     */
    private static ProgressBar campaignBar(View view, String name) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View row = ((RecyclerView) view).getChildAt(i);
                TextView nameView = row.findViewById(R.id.cloud_recharge_item_name);
                // Rows whose layout has no name view are skipped by the null check.
                if (nameView != null && name.equals(nameView.getText().toString())) {
                    return row.findViewById(R.id.cloud_recharge_item_progress);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar bar = campaignBar(((ViewGroup) view).getChildAt(i), name);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }
}
