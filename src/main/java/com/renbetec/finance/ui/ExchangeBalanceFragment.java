/*
 * Shows the user's exchange balances: a total header with a fiat equivalent, a show/hide eye, a
 * zero-balance filter toggle and a swipeable list of per-currency rows. ExchangeBalancePresenter
 * supplies the adapter, the row list and the total through setAdapter, setBalances and
 * setTotalAsset, and reads the two display flags back through isShowAll and isHideZeroBalance. The
 * flags are static, so they are shared by every instance and kept when the fragment is recreated.
 * Swiping a row reveals deposit and withdraw buttons; deposit navigates through FinanceNavigator
 * and withdraw opens a notice dialog.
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
import com.renbetec.finance.presenter.ExchangeBalancePresenter;
import com.renbetec.trade.bean.TradeType;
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

public class ExchangeBalanceFragment extends BaseFragment implements ExchangeBalancePresenter.ExchangeBalanceView {

	private TextView balanceView;
	private TextView cnyView;
	private ImageView visibilityIcon;
	private TextView hideZeroView;
	private SwipeMenuRecyclerView assetDetailList;
	private EasyAdapter<BalanceDetailInfo> adapter;
	private LoadingLayout loadingLayout;

	/**
	 * Static, so the masked or unmasked state and the zero filter outlive this fragment instance
	 * for as long as the process runs.
	 */
	private static boolean isBalanceVisible = true;
	private static boolean isHideZero = true;

	private String balanceValue;
	private String cnyValue;
	private String hiddenText;
	/**
	 * The list from setBalances; toggleHideZero clears and refills it in place rather than
	 * replacing it, so every holder of the same reference sees the filtered rows.
	 */
	private List<BalanceDetailInfo> balanceList;

	@Override
	protected FragmentPresenter createPresenter() {
		return newPresenter();
	}
	@Override
	protected MvpView createView() {
		return getPresenterView();
	}
	protected ExchangeBalancePresenter.ExchangeBalanceView getPresenterView(){
		return this;
	}
	protected ExchangeBalancePresenter newPresenter(){
		return new ExchangeBalancePresenter();
	}


	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exchange_balance, container, false);
	}

	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			int width = getResources().getDimensionPixelSize(R.dimen.balance_detail_swipe_button_width);

			// Both buttons are full height (-1 is MATCH_PARENT) and share one width from dimens;
			// deposit is added first, so it is menu position 0 and withdraw is position 1,
			// matching the switch below.
			SwipeMenuItem deposit = new SwipeMenuItem(getActivity())
					.setBackground(R.drawable.common_btn_selector)
					.setText(getResources().getString(R.string.balance_detail_deposit))
					.setTextColor(Color.WHITE)
					.setTextSize(14)
					.setWidth(width)
					.setHeight(-1);
			SwipeMenuItem withdraw = new SwipeMenuItem(getActivity())
					.setBackground(R.drawable.withdraw_btn_selector)
					.setText(getResources().getString(R.string.balance_detail_withdraw))
					.setTextColor(Color.WHITE)
					.setTextSize(14)
					.setWidth(width)
					.setHeight(-1);

			rightMenu.addMenuItem(deposit);
			rightMenu.addMenuItem(withdraw);
		}
	};
	private SwipeMenuItemClickListener swipeItemClickListener = new SwipeMenuItemClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge) {
			int position = menuBridge.getAdapterPosition();
			int direction = menuBridge.getDirection();
			int menuPosition = menuBridge.getPosition();
			// Only clicks reported with direction -1 are acted on, and the adapter position
			// indexes balanceList, so that list has to be the one the adapter renders.
			if (direction == -1){
				switch(menuPosition) {
					case 0:
						// Deposit closes the swipe menu before navigating, while withdraw leaves
						// it open behind the dialog.
						menuBridge.closeMenu();
						String currency = balanceList.get(position).getCurrency();
						FinanceNavigator.openDeposit(getPresenterView(), getActivity(), currency);
						break;
					case 1:
						showWithdrawNotice();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * The copy button puts the website string on the clipboard and shows a toast but does not
	 * dismiss the dialog; only cancel or a back press (the dialog is cancelable) closes it.
	 */
	private void showWithdrawNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dialog_currency_detail_withdraw_notice, null);
		builder.setView(view);
		builder.setCancelable(true);
		Button cancelButton = view.findViewById(R.id.cancel);
		Button copyButton = view.findViewById(R.id.copy);
		final AlertDialog dialog = builder.create();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText(getResources().getString(R.string.currency_detail_notice_dialog_website), getResources().getString(R.string.currency_detail_notice_dialog_website));
				cm.setPrimaryClip(data);
				ToastUtils.showSystemShort(getActivity(), R.string.currency_detail_notice_dialog_toast);
			}
		});
		dialog.show();
	}

	@Override
	protected void initViews() {
		super.initViews();

		assetDetailList = viewFinder.findView(R.id.asset_detail);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		assetDetailList.setLayoutManager(layoutManager);
		assetDetailList.addItemDecoration(new VerticalDividerItemDecoration(
				ContextCompat.getDrawable(getActivity(), R.drawable.balance_fragment_divider_bg),
				ScreenUtils.dpToPx(0.5f),
				false,
				true));
		assetDetailList.setSwipeMenuCreator(swipeMenuCreator);
		assetDetailList.setSwipeMenuItemClickListener(swipeItemClickListener);

		visibilityIcon = viewFinder.findView(R.id.balance_header_show);
		loadingLayout = viewFinder.findView(R.id.balance_loading_layout);
		balanceView = viewFinder.findView(R.id.balance_header_balance);
		hideZeroView = viewFinder.findView(R.id.balance_hide_zero_balance);
		cnyView = viewFinder.findView(R.id.balance_header_cny);

		// Restores both icons from the static flags, so a recreated fragment shows the user's last
		// choices.
		if(isBalanceVisible) {
			visibilityIcon.setImageResource(R.drawable.balance_visible);
		} else {
			visibilityIcon.setImageResource(R.drawable.balance_invisible);
		}

		if(getActivity() != null){
			Drawable drawable;
			// When isHideZero is true the unselected icon is shown; the same mapping is repeated
			// in toggleHideZero.
			if (isHideZero) {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
			} else {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图片的大小
			hideZeroView.setCompoundDrawables(drawable, null, null, null);//设置图片的位置
		}

	}

	@Override
	protected void initData() {
		super.initData();

		hideZeroView.setClickable(true);
		hideZeroView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleHideZero();
			}
		});

		//显示或者隐藏余额
		visibilityIcon.setClickable(true);
		visibilityIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unmasking shows the cached balanceValue and cnyValue stored by setTotalAsset;
				// masking shows the star string and runs it through the same fiat formatter so the
				// currency label stays in place.
				isBalanceVisible = !isBalanceVisible;
				String cny;
				if (isBalanceVisible) {
					balanceView.setText(balanceValue);
					cny = cnyValue;
					visibilityIcon.setImageResource(R.drawable.balance_visible);
				} else {
					hiddenText = getResources().getString(R.string.balance_hide_star);
					balanceView.setText(hiddenText);
					cny = CurrencyPricing.formatBalanceTotal(getContext(), hiddenText);
					visibilityIcon.setImageResource(R.drawable.balance_invisible);
				}
				cnyView.setText(cny);
				// Also pushes the new flag into every row, so the list is masked or unmasked
				// together with the header.
				updateBalanceVisibility(isBalanceVisible);
			}
		});

		loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ExchangeBalancePresenter) getPresenter()).loadBalances();
			}
		});

	}


	private void toggleHideZero() {
		isHideZero = !isHideZero;

		if(getActivity() != null){
			Drawable drawable;
			if (isHideZero) {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_unselected);
			} else {
				drawable = ContextCompat.getDrawable(getActivity(), R.drawable.balance_hide_selected);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图片的大小
			hideZeroView.setCompoundDrawables(drawable, null, null, null);//设置图片的位置
		}

		// Reads the presenter's full list rather than balanceList, so rows dropped by an earlier
		// filter come back when the filter is switched off.
		List<BalanceDetailInfo> dataList = ((ExchangeBalancePresenter) getPresenter()).getBalances();
		// With a null or empty source, balanceList and the adapter are left as they are, although
		// the flag and icon have already changed.
		if (dataList != null && dataList.size() > 0) {
			balanceList.clear();
			// True keeps every row and refreshes each row's show flag; false keeps only rows with
			// a non-zero available or on-order amount, and those rows keep whatever show flag they
			// already had.
			if (isHideZero) {
				for (BalanceDetailInfo balanceDetailInfo : dataList) {
					balanceDetailInfo.setShow(isBalanceVisible);
				}
				balanceList.addAll(dataList);
			} else {
				for (BalanceDetailInfo balanceDetailInfo : dataList) {
					// compareTo ignores scale, so "0.00" and "0" both count as zero where equals
					// would not; for example, available "0.00" with on-order "0" is dropped, while
					// available "0.001" is kept. A non-numeric string throws NumberFormatException
					// here.
					BigDecimal availableAble = new BigDecimal(balanceDetailInfo.getAvailableAble());
					BigDecimal frozenAble = new BigDecimal(balanceDetailInfo.getOnOrders());
					boolean isBalanceZero = availableAble.compareTo(BigDecimal.ZERO) == 0 && frozenAble.compareTo(BigDecimal.ZERO) == 0;
					if (!isBalanceZero) {
						balanceList.add(balanceDetailInfo);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The parameter shadows the static field of the same name; callers pass the field's current
	 * value.
	 */
	private void updateBalanceVisibility(boolean isBalanceVisible) {
		if (balanceList != null && balanceList.size() > 0) {
			for (BalanceDetailInfo balanceDetailInfo : balanceList) {
				balanceDetailInfo.setShow(isBalanceVisible);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setAdapter(EasyAdapter<BalanceDetailInfo> adapter) {
		this.adapter = adapter;
		assetDetailList.setAdapter(adapter);
	}

	@Override
	public LoadingLayout getLoadingLayout() {
		return loadingLayout;
	}
	@Override
	public void setBalances(List<BalanceDetailInfo> balances) {
		this.balanceList = balances;
	}
	@Override
	public boolean isShowAll() {
		return isBalanceVisible;
	}
	@Override
	public boolean isHideZeroBalance() {
		return isHideZero;
	}

	@Override
	public void setTotalAsset(String totalAsset) {
		String cny = "";
		// The "--" placeholder is shown unchanged and is not stored in balanceValue or cnyValue,
		// so unmasking afterwards shows the last real total.
		if ("--".equals(totalAsset)) {
			balanceView.setText(totalAsset);
			cny = CurrencyPricing.formatBalanceTotal(getContext(), "--");
			cnyView.setText(cny);
		} else {
			// balanceValue and cnyValue are refreshed on every call, so unmasking shows the
			// latest total.
			balanceValue = NumberUtils.formatSignificant(totalAsset, 12, 8);
			// The raw total is formatted for display first, then passed through the btcusdt PRO
			// pricing before the fiat string is built from it.
			totalAsset = CurrencyPricing.formatAmountOrRaw(totalAsset, "btcusdt", TradeType.PRO);
			cnyValue = CurrencyPricing.formatBalanceTotal(getContext(), totalAsset);
			if (isBalanceVisible) {
				cny = cnyValue;
				balanceView.setText(balanceValue);
			} else {
				hiddenText = getActivity().getResources().getString(R.string.balance_hide_star);
				cny = CurrencyPricing.formatBalanceTotal(getContext(), hiddenText);
				balanceView.setText(hiddenText);
			}
			cnyView.setText(cny);
		}
	}
}
