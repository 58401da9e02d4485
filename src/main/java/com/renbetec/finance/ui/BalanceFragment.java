/*
 * Shows the user's per-currency balances in a swipeable list under a net-asset header, acting as
 * the view for BalancePresenter. The presenter supplies the adapter, the row list and the net
 * asset through setAdapter, setBalances and setNetAsset. The fragment then filters and restyles
 * that same list in place and calls notifyDataSetChanged. Two flags drive the display:
 * balanceVisible, read from and saved to UserConfig, masks amounts with a star string. The static
 * showAllBalances decides whether rows whose available and on-order amounts are both zero are
 * kept. Swiping a row reveals deposit and withdraw buttons.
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
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.navigation.FinanceNavigator;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.presenter.BalancePresenter;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.math.BigDecimal;
import java.util.List;

/**
 * 用户资产详情列表
 **/
public class BalanceFragment extends BaseFragment implements BalancePresenter.BalanceView {
    /**
     * Set by the presenter through setAdapter and null until then, so every refresh checks it
     * first.
     */
    private EasyAdapter<BalanceDetailInfo> adapter;
    private SwipeMenuRecyclerView assetDetailList;
    /**
     * The same list object the presenter passes to setBalances; filtering and visibility changes
     * mutate it in place rather than replacing it.
     */
    private List<BalanceDetailInfo> balanceList;
    //全局标记 是否显示全部币种（含资产为0的币种）
    private static boolean showAllBalances = true;
    private ImageView balanceVisibleIcon;
    /**
     * Overwritten by the persisted asset-show setting in initViews, so true only holds before that
     * runs.
     */
    private boolean balanceVisible = true;
    private LoadingLayout loadingLayout;
    private TextView balanceHeaderText;
    private TextView cnyText;
    private TextView hideZeroButton;
    /**
     * Last numeric header text from setNetAsset, cached so the eye toggle can restore it without
     * reloading; null until a non-placeholder value arrives.
     */
    private String formattedBalance;
    /**
     * Converted total cached next to formattedBalance for the same restore.
     */
    private String cnyBalance;
    private String hiddenBalanceText;

    @Override
    protected FragmentPresenter createPresenter() {
        // Delegates to an overridable factory so a subclass can supply its own presenter.
        return createBalancePresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * Overridable; this value is also passed to the deposit navigation.
     */
    protected BalancePresenter.BalanceView getPresenterView() {
        return this;
    }

    protected BalancePresenter createBalancePresenter() {
        return new BalancePresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_balance, container, false);
    }

    /**
     * Adds two right-side buttons of equal width to each row; the order of addMenuItem sets their
     * menu index, 0 for deposit and 1 for withdraw, which the click listener switches on.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            int width = getResources().getDimensionPixelSize(R.dimen.balance_detail_swipe_button_width);

            SwipeMenuItem item1 = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.common_btn_selector)
                    .setText(getResources().getString(R.string.balance_detail_deposit))
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(item1);

            SwipeMenuItem item2 = new SwipeMenuItem(getActivity())
                    .setBackground(R.drawable.withdraw_btn_selector)
                    .setText(getResources().getString(R.string.balance_detail_withdraw))
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(item2);
        }
    };
    private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int position = menuBridge.getAdapterPosition();
            // adapterPosition holds getDirection() and direction holds getPosition(), the menu
            // item index; only a direction value of -1 is handled, matching the right-side menu
            // built above.
            int adapterPosition = menuBridge.getDirection();
            int direction = menuBridge.getPosition();


            if (adapterPosition == -1) {
                switch (direction) {
                    case 0:
                        menuBridge.closeMenu();
                        // The currency is looked up by position in balanceList, the rows the
                        // adapter shows.
                        String currency = balanceList.get(position).getCurrency();
                        FinanceNavigator.openDeposit(getPresenterView(), getActivity(), currency);
                        break;
                    case 1:
                        // Withdraw opens a notice dialog instead of navigating, and the swipe menu
                        // is not closed here.
                        showWithdrawNotice();
                        break;
                }
            }
        }
    };

    /**
     * 提现提示
     */
    private void showWithdrawNotice() {
        // The dialog is created before wiring the buttons because the cancel listener needs the
        // final dialog reference to dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.dialog_currency_detail_withdraw_notice, null);
        builder.setView(contentView);
        builder.setCancelable(true);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        Button copyUrl = (Button) contentView.findViewById(R.id.copy);

        final AlertDialog dialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        copyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The same website string is used as both the clip label and the copied text; the
                // dialog stays open after copying and a toast confirms the copy.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.currency_detail_notice_dialog_website), getResources().getString(R.string.currency_detail_notice_dialog_website)));
                ToastUtils.showSystemShort(getActivity(), R.string.currency_detail_notice_dialog_toast);
            }
        });
        dialog.show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        assetDetailList = (SwipeMenuRecyclerView) viewFinder.findView(R.id.asset_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        assetDetailList.setLayoutManager(layoutManager);
        // Draws a half-dp divider drawable between rows.
        assetDetailList.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.balance_fragment_divider_bg),
                ScreenUtils.dpToPx(0.5f),
                false,
                true));

        // The swipe creator and click listener are attached before any adapter arrives, so every
        // row gets the two buttons.
        assetDetailList.setSwipeMenuCreator(swipeMenuCreator);
        assetDetailList.setSwipeMenuItemClickListener(swipeMenuItemClickListener);

        balanceVisibleIcon = (ImageView) viewFinder.findView(R.id.balance_header_show);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.balance_loading_layout);

        balanceHeaderText = (TextView) viewFinder.findView(R.id.balance_header_balance);
        hideZeroButton = (TextView) viewFinder.findView(R.id.balance_hide_zero_balance);
        cnyText = (TextView) viewFinder.findView(R.id.balance_header_cny);

        //初始化(默认显示资产)
        balanceVisible = UserConfig.getInstance().isAssetShow();
        // The eye icon reflects the persisted flag from UserConfig.
        if (balanceVisible)
            balanceVisibleIcon.setImageResource(R.drawable.balance_visible);
        else
            balanceVisibleIcon.setImageResource(R.drawable.balance_invisible);

        // Skipped when detached, since ContextCompat.getDrawable needs a non-null context.
        if (getActivity() != null) {
            //初始化（默认为显示全部余额)
            Drawable drawable;
            // The unselected icon means all currencies are listed and the selected icon means zero
            // rows are hidden; because the flag is static, a recreated fragment shows the last
            // choice made in this process.
            if (showAllBalances) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
            }
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hideZeroButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        hideZeroButton.setClickable(true);
        hideZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZeroBalanceFilter();
            }
        });

        balanceVisibleIcon.setClickable(true);
        balanceVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips masking, swaps the header between cached values and the star string,
                // pushes the flag onto every row and saves it so initViews restores it next time.
                balanceVisible = !balanceVisible;
                String cnyText;
                if (balanceVisible) {
                    balanceHeaderText.setText(formattedBalance);
                    cnyText = BalanceFragment.this.cnyBalance;
                    balanceVisibleIcon.setImageResource(R.drawable.balance_visible);
                } else {
                    // 显示****
                    hiddenBalanceText = getResources().getString(R.string.balance_hide_star);
                    balanceHeaderText.setText(hiddenBalanceText);
                    // The star string goes through the same formatter used for real totals.
                    cnyText = CurrencyPricing.formatBalanceTotal(getContext(), hiddenBalanceText);
                    balanceVisibleIcon.setImageResource(R.drawable.balance_invisible);
                }
                BalanceFragment.this.cnyText.setText(cnyText);
                setBalanceVisible(balanceVisible);
                UserConfig.getInstance().setAssetShow(balanceVisible);
            }
        });

        // Retry re-runs the presenter's loadBalances.
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BalancePresenter) getPresenter()).loadBalances();
            }
        });
    }

    /**
     * Flips the static filter, updates the button icon, then rebuilds balanceList from the
     * presenter's full list.
     */
    private void toggleZeroBalanceFilter() {
        showAllBalances = !showAllBalances;
        Drawable drawable;
        if (getActivity() != null) {
            if (showAllBalances) {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
            } else {
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hideZeroButton.setCompoundDrawables(drawable, null, null, null);
        }
        // The presenter's full list is the source, so rows hidden earlier come back when the
        // filter is switched off.
        List<BalanceDetailInfo> tempList = ((BalancePresenter) getPresenter()).getBalances();
        // With no presenter data, balanceList is left unchanged and nothing is refreshed.
        if (tempList != null && tempList.size() > 0) {
            balanceList.clear();
            if (showAllBalances) {//显示零余额币种
                for (BalanceDetailInfo tempBalanceDetails : tempList) {
                    // Only the show-all path copies the current masking flag onto each row before
                    // adding it.
                    tempBalanceDetails.setShow(balanceVisible);
                }
                balanceList.addAll(tempList);
            } else {
                //全局变量 显示非零币种
                for (BalanceDetailInfo tempBalanceDetails : tempList) {
                    // compareTo ignores scale: available "0.00" with on-order "0" both compare
                    // equal to zero, so that currency is dropped, while "0" with "0.5" is kept. A
                    // null or non-numeric amount string makes the BigDecimal constructor throw.
                    BigDecimal available = new BigDecimal(tempBalanceDetails.getAvailableAble());
                    BigDecimal onOrder = new BigDecimal(tempBalanceDetails.getOnOrders());
                    boolean isAllZero = available.compareTo(BigDecimal.ZERO) == 0 && onOrder.compareTo(BigDecimal.ZERO) == 0;
                    if (!isAllZero) {
                        balanceList.add(tempBalanceDetails);
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets each row's show flag and refreshes the list; does nothing when the list is null or
     * empty.
     */
    private void setBalanceVisible(boolean flag) {
        if (balanceList != null && balanceList.size() > 0) {
            for (BalanceDetailInfo balance : balanceList) {
                balance.setShow(flag);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void setAdapter(EasyAdapter<BalanceDetailInfo> adapter) {
        // Stored for later notifyDataSetChanged calls and attached to the list, which initViews
        // must already have looked up.
        this.adapter = adapter;
        assetDetailList.setAdapter(adapter);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setBalances(List<BalanceDetailInfo> balances) {
        // Keeps the reference, not a copy, so later in-place edits reach the presenter's list
        // object.
        this.balanceList = balances;
    }

    @Override
    public boolean isShowZeroBalance() {
        // Returns balanceVisible, the amount-masking flag.
        return balanceVisible;
    }

    @Override
    public boolean isHideZeroBalance() {
        // Returns showAllBalances; true means zero-balance rows are listed.
        return showAllBalances;
    }

    @Override
    public void setNetAsset(String netAsset) {
        String cnyText;
        String balanceTitle;

        // "--" is shown as is in both lines and the cached values from earlier calls stay
        // unchanged, so a later eye toggle shows those.
        if ("--".equals(netAsset)) {
            balanceTitle = "--";
            cnyText = CurrencyPricing.formatBalanceTotal(getContext(), "--");
        } else {
            // The header text is cached even when masked, so unmasking can show it.
            balanceTitle = NumberUtils.formatSignificant(netAsset, 12, 8);
            this.formattedBalance = balanceTitle;
            // The net asset is converted through CurrencyPricing with the "btcusdt" pair and PRO
            // trade type before being formatted as a total.
            String originNetAsset = CurrencyPricing.formatAmountOrRaw(netAsset, "btcusdt", TradeType.PRO);
            this.cnyBalance = CurrencyPricing.formatBalanceTotal(getContext(), originNetAsset);
            if (balanceVisible) {
                cnyText = this.cnyBalance;
            } else {
                // When masked, both lines get the star string, and balanceTitle is replaced after
                // the real value has already been cached.
                hiddenBalanceText = getActivity().getResources().getString(R.string.balance_hide_star);
                cnyText = CurrencyPricing.formatBalanceTotal(getContext(), hiddenBalanceText);
                balanceTitle = hiddenBalanceText;
            }
        }
        balanceHeaderText.setText(balanceTitle);
        this.cnyText.setText(cnyText);
    }
}
