/*
 * Shows a vertical list of deposit actions; DepositListPresenter builds an EasyAdapter of
 * ActionItem rows and hands it in through setAdapter, while this activity only creates the
 * presenter, inflates the layout and configures the RecyclerView.
 */
package com.renbetec.finance.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.finance.bean.ActionItem;
import com.renbetec.finance.presenter.DepositListPresenter;
import com.renbetec.view.rv.DepositRecyclerViewItemDecoration;

public class DepositListActivity extends BaseActivity implements DepositListPresenter.DepositListView{
	private RecyclerView recyclerView;

	@Override
	protected ActivityPresenter createPresenter() {
		return newPresenter();
	}

	/**
	 * Protected factory, so a subclass can supply another DepositListPresenter.
	 */
	protected DepositListPresenter newPresenter(){
		DepositListPresenter presenter = new DepositListPresenter();
		return presenter;
	}
	@Override
	protected MvpView createView() {
		return getPresenterView();
	}
	protected DepositListPresenter.DepositListView getPresenterView(){
		return this;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_deposit;
	}

	@Override
	protected void initViews() {
		recyclerView = viewFinder.findView(R.id.deposit_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Dividers use the large divider color at 0.5 dp, converted to pixels for the current
		// screen density, and the same color and size are passed for both pairs of arguments.
		recyclerView.addItemDecoration(new DepositRecyclerViewItemDecoration(this, R.color.global_large_divider_color,
				ScreenUtils.dpToPx(0.5f), R.color.global_large_divider_color, ScreenUtils.dpToPx(0.5f)));
	}

	@Override
	protected void initData() {

	}

	@Override
	public void setAdapter(EasyAdapter<ActionItem> adapter) {
		recyclerView.setAdapter(adapter);
	}
}
