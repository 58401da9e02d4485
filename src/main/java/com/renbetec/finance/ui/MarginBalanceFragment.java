/*
 * Shows a total balance with a converted value beneath it, and a swipeable per-currency balance
 * list whose rows offer deposit and withdraw actions. Data comes in through the view callbacks:
 * the presenter hands over the list (setBalanceList), the adapter (setAdapter) and the total
 * (showTotalBalance). Taps on the header change two static flags, then rewrite the rows and
 * refresh the adapter. initViews must run before those callbacks, because they write into the
 * views it looks up, and initData wires the click handlers that drive the flags.
 */
package com.renbetec.finance.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.navigation.FinanceNavigator;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.presenter.MarginBalancePresenter;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.math.BigDecimal;
import java.util.List;

public class MarginBalanceFragment extends BaseFragment implements MarginBalancePresenter.MarginBalanceView {

    private EasyAdapter<BalanceDetailInfo> adapter;
    private LoadingLayout loadingLayout;
    /**
     * Being static, the flag outlives this fragment instance and is shared by every instance, so a
     * recreated fragment starts in the last chosen state; isBalanceVisible reports it to the
     * presenter.
     */
    private static boolean balanceVisible = true; //余额显示隐藏
    /**
     * Static like balanceVisible; only toggleHideZeroBalance flips it and isHideZeroBalance
     * reports it.
     */
    private static boolean hideZeroBalance = true;//0资产隐藏
    private SwipeMenuRecyclerView detailRecyclerView;
    private TextView totalBalanceText;
    private TextView hideZeroBalanceView;

    private ImageView visibilityIcon;
    /**
     * Formatted total cached by showTotalBalance so the visibility toggle can put it back after
     * the star string has replaced it.
     */
    private String balanceText;
    private String hiddenBalanceText;
    private TextView cnyText;
    /**
     * Converted total cached by showTotalBalance on both of its branches, so it is ready whenever
     * the toggle switches back to visible.
     */
    private String cnyValue;
    /**
     * Set by the presenter; swipe clicks index into it and toggleHideZeroBalance clears and
     * refills it in place, so it must be non-null and mutable before either runs.
     */
    private List<BalanceDetailInfo> balanceList;
    /**
     * Every row gets the same two right-side items, both sized from one dimension; deposit is
     * added first, so it sits at menu position 0 and withdraw at position 1.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.balance_detail_swipe_button_width);
            SwipeMenuItem depositItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.common_btn_selector)
                    .setText(getResources().getString(R.string.balance_detail_deposit))
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(depositItem);

            SwipeMenuItem withdrawItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.withdraw_btn_selector)
                    .setText(getResources().getString(R.string.balance_detail_withdraw))
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(withdrawItem);
        }
    };

    private SwipeMenuItemClickListener swipeMenuClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {

            int adapterPosition = menuBridge.getAdapterPosition();
            int direction = menuBridge.getDirection();
            int menuPosition = menuBridge.getPosition();

            // Only direction -1 is handled; a click reported with any other direction does
            // nothing.
            if (direction == -1) {
                switch (menuPosition) {
                    case 0:
                        // The menu is closed before navigating, so the row is not left swiped open
                        // behind the next screen.
                        menuBridge.closeMenu();
                        // The currency is looked up in balanceList, the list the adapter displays.
                        String currency = balanceList.get(adapterPosition).getCurrency();
                        // createView() returns this fragment, so the navigator receives the same
                        // view object the presenter uses.
                        FinanceNavigator.openDeposit(createView(), getActivity(), currency);
                        break;
                    case 1:
                        // Withdraw ignores adapterPosition and shows the same notice for every
                        // row.
                        showWithdrawNoticeDialog();
                        break;
                }
            }

        }
    };

    @Override
    protected MarginBalancePresenter createPresenter() {
        return new MarginBalancePresenter();
    }

    @Override
    protected MarginBalancePresenter.MarginBalanceView createView() {
        return this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_balance, parent, false);
    }

    /**
     * Builds a cancelable dialog from a layout: cancel dismisses it, while copy puts the website
     * string on the clipboard, using it as both clip label and text, and shows a toast without
     * closing the dialog.
     */
    private void showWithdrawNoticeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = View.inflate(getActivity(), R.layout.dialog_currency_detail_withdraw_notice, null);
        builder.setView(inflate);
        builder.setCancelable(true);
        Button cancel = (Button) inflate.findViewById(R.id.cancel);
        Button copy = (Button) inflate.findViewById(R.id.copy);
        final AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(getResources().getString(R.string.currency_detail_notice_dialog_website), getResources().getString(R.string.currency_detail_notice_dialog_website));
                manager.setPrimaryClip(data);
                ToastUtils.showSystemShort(getActivity(), R.string.currency_detail_notice_dialog_toast);
            }
        });


        dialog.show();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The recycler view gets its layout manager, divider and swipe handlers here, before
        // setAdapter attaches an adapter to it.
        detailRecyclerView = (SwipeMenuRecyclerView) viewFinder.findView(R.id.asset_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailRecyclerView.setLayoutManager(layoutManager);
        detailRecyclerView.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.balance_fragment_divider_bg), ScreenUtils.dpToPx(0.5f), false, true));
        detailRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        detailRecyclerView.setSwipeMenuItemClickListener(swipeMenuClickListener);

        visibilityIcon = (ImageView) viewFinder.findView(R.id.balance_header_show);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.balance_loading_layout);
        totalBalanceText = (TextView) viewFinder.findView(R.id.balance_header_balance);
        hideZeroBalanceView = (TextView) viewFinder.findView(R.id.balance_hide_zero_balance);
        cnyText = (TextView) viewFinder.findView(R.id.balance_header_cny);
        Drawable drawable;
        // The icon is set from the static flag, so it matches whatever state an earlier instance
        // left behind.
        if (balanceVisible) {
            visibilityIcon.setImageResource(R.drawable.balance_visible);
        } else {
            visibilityIcon.setImageResource(R.drawable.balance_invisible);
        }

        // With hideZeroBalance set, the "unselected" drawable is used, and the "selected" one
        // otherwise; toggleHideZeroBalance repeats this same choice after every flip.
        if (getActivity() != null) {
            if (hideZeroBalance) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hideZeroBalanceView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        hideZeroBalanceView.setClickable(true);
        hideZeroBalanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHideZeroBalance();
            }
        });

        visibilityIcon.setClickable(true);
        visibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static flag, swaps the header between the cached balanceText and the
                // star string, then marks every row through applyBalanceVisibility. Example:
                // visible to hidden shows the stars in both header lines, and a second tap
                // restores balanceText and cnyValue.
                balanceVisible = !balanceVisible;
                // This local shadows the cnyText field, which is why the view is reached through
                // MarginBalanceFragment.this.cnyText below.
                String cnyText;
                if (balanceVisible) {
                    totalBalanceText.setText(balanceText);
                    cnyText = cnyValue;
                    visibilityIcon.setImageResource(R.drawable.balance_visible);
                } else {
                    // The star string is passed through formatBalanceTotal, so the hidden
                    // converted line is wrapped the same way as the visible one.
                    hiddenBalanceText = getResources().getString(R.string.balance_hide_star);
                    totalBalanceText.setText(hiddenBalanceText);
                    cnyText = CurrencyPricing.formatBalanceTotal(getContext(), hiddenBalanceText);
                    visibilityIcon.setImageResource(R.drawable.balance_invisible);
                }
                MarginBalanceFragment.this.cnyText.setText(cnyText);
                applyBalanceVisibility(balanceVisible);
            }
        });

        // Retry asks the presenter to load the balances again.
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarginBalancePresenter) getPresenter()).loadBalances();
            }
        });
    }

    /**
     * Flips the flag, updates its drawable, then rebuilds balanceList from the presenter's full
     * list. With the flag set, every entry is copied and has its show flag set from
     * balanceVisible; with it cleared, entries whose available and on-order amounts are both zero
     * are left out. Example: available "0" with on-orders "0.00" is skipped, but available "0"
     * with on-orders "1" is kept.
     */
    private void toggleHideZeroBalance() {
        hideZeroBalance = !hideZeroBalance;
        Drawable drawable;
        if (getActivity() != null) {
            if (hideZeroBalance) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hideZeroBalanceView.setCompoundDrawables(drawable, null, null, null);
        }

        // When the presenter's list is null or empty, balanceList is left untouched and the
        // adapter is not notified.
        List<BalanceDetailInfo> balances = ((MarginBalancePresenter) getPresenter()).getBalances();
        if (balances != null && balances.size() > 0) {
            balanceList.clear();
            if (hideZeroBalance) {
                for (BalanceDetailInfo detailInfo : balances) {
                    detailInfo.setShow(balanceVisible);
                }
                balanceList.addAll(balances);
            } else {
                for (BalanceDetailInfo detailInfo : balances) {
                    // Both amounts must be numeric strings: new BigDecimal throws on null or on
                    // non-numeric text such as "--".
                    BigDecimal available = new BigDecimal(detailInfo.getAvailableAble());
                    BigDecimal onOrders = new BigDecimal(detailInfo.getOnOrders());
                    // compareTo ignores scale, so "0", "0.0" and "0.00000000" all count as zero,
                    // where equals would treat them as different.
                    boolean balanceZero = available.compareTo(BigDecimal.ZERO) == 0 && onOrders.compareTo(BigDecimal.ZERO) == 0;
                    if (!balanceZero) {
                        balanceList.add(detailInfo);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the visibility flag into every row and redraws; with a null or empty list it does
     * nothing.
     */
    private void applyBalanceVisibility(boolean visibility) {
        if (balanceList != null && balanceList.size() > 0) {
            for (BalanceDetailInfo detailInfo : balanceList) {
                detailInfo.setShow(visibility);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setBalanceList(List<BalanceDetailInfo> balanceList) {
        this.balanceList = balanceList;
    }

    @Override
    public boolean isBalanceVisible() {
        return balanceVisible;
    }

    @Override
    public boolean isHideZeroBalance() {
        return hideZeroBalance;
    }

    @Override
    public void setAdapter(EasyAdapter<BalanceDetailInfo> adapter) {
        // The adapter arrives here, after initViews, so other methods null-check it before calling
        // notifyDataSetChanged.
        this.adapter = adapter;
        detailRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showTotalBalance(String totalBalances) {
        // The "--" placeholder goes to both header lines as is, and balanceText and cnyValue keep
        // whatever they held before.
        if ("--".equals(totalBalances)) {
            totalBalanceText.setText(totalBalances);
            String currencyValue = CurrencyPricing.formatBalanceTotal(getContext(), "--");
            cnyText.setText(currencyValue);
        } else {
            // The raw total is formatted with formatSignificant, using 12 and 8, and cached for
            // the visibility toggle.
            balanceText = NumberUtils.formatSignificant(totalBalances, 12, 8);
            String currencyValue;
            if (balanceVisible) {
                // The total is converted through formatAmountOrRaw with the "btcusdt" symbol and
                // PRO trade type, then wrapped by formatBalanceTotal.
                currencyValue = CurrencyPricing.formatAmountOrRaw(totalBalances, "btcusdt", TradeType.PRO);
                currencyValue = CurrencyPricing.formatBalanceTotal(getContext(), currencyValue);
                cnyValue = currencyValue;
                totalBalanceText.setText(balanceText);
            } else {
                // keep the converted value ready for when the balance is shown again
                cnyValue = CurrencyPricing.formatBalanceTotal(getContext(),
                        CurrencyPricing.formatAmountOrRaw(totalBalances, "btcusdt", TradeType.PRO));
                // getActivity() must be non-null here, so this branch needs the fragment to be
                // attached.
                hiddenBalanceText = getActivity().getResources().getString(R.string.balance_hide_star);
                currencyValue = CurrencyPricing.formatBalanceTotal(getContext(), hiddenBalanceText);
                totalBalanceText.setText(hiddenBalanceText);
            }
            cnyText.setText(currencyValue);
        }

    }
}
