/*
 * Lists the saved addresses for one coin type on one chain and lets the user add more. As the
 * presenter's view, the activity receives the list adapter, the title, the chain label, the empty
 * state and the add button's visibility, and it gives the presenter its loading layout. The add
 * button opens AddVirtualAddressActivity for result with request code 203. That call passes the
 * coin type, the chain, the displayed chain label and the next address number. A RESULT_OK with
 * code 202 or 203 makes the presenter reload or refresh. The loading layout's retry button feeds
 * the presenter the repository's addresses for the current coin type and chain.
 */
package com.renbetec.finance.ui;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.data.VirtualAddressRepository;
import com.renbetec.finance.presenter.VirtualAddressPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;

import java.util.List;
import java.util.Locale;

/**
 * @desc: 管理地址页面
 */
public class ManagerVirtualAddressActivity extends BaseActivity<VirtualAddressPresenter,VirtualAddressPresenter.VirtualAddressView> implements VirtualAddressPresenter.VirtualAddressView{

    private RecyclerView addressList;

    private LinearLayoutManager layoutManager;

    private TextView addAddressView;

    private LoadingLayout loadingLayout;

    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;

    private CoordinatorLayout rootLayout;

    private BottomMenuFragment bottomMenu = new BottomMenuFragment();
    private TextView chainNameView;

    @Override
    protected VirtualAddressPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected VirtualAddressPresenter.VirtualAddressView createView() {
        return asView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manager_virtual_address;
    }

    @Override
    protected void initViews() {
        addressList = viewFinder.findView(R.id.manager_address_rv);
        layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        addressList.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this,R.drawable.divider_with_left_margin),
                ScreenUtils.dpToPx(0.5f),
                true
        ));
        addAddressView = viewFinder.findView(R.id.add_address_tv);
        loadingLayout = viewFinder.findView(R.id.manager_address_loading_layout);
        collapsingToolbar = viewFinder.findView(R.id.address_manager_collapsing_toolbar);
        toolbar = viewFinder.findView(R.id.address_mamager_toolbar);
        rootLayout = viewFinder.findView(R.id.address_cl_root);
        chainNameView = viewFinder.findView(R.id.chain_name);
        gIOignoreView(rootLayout);
        setupToolbar(toolbar,"",true);
    }

    @Override
    protected void initData() {
        addAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the repository's cached list for the coin type only, not filtered by
                // chain, to number the new address.
                List<VirtualAddressInfo> addresses = VirtualAddressRepository.getInstance().getAddresses(getPresenter().getCoinType());

                // The next number is the list size plus one: a null list gives 1, and three stored
                // addresses give 4.
                int addressesCount = addresses == null ? 1 : addresses.size() + 1;

                // The label passed as "chain_display" is read back from the text showChainName
                // set. Request code 203 must match the branch in onActivityResult, or the list
                // will not refresh after an add.
                startActivityForResult(new Intent(ManagerVirtualAddressActivity.this,AddVirtualAddressActivity.class)
                                .putExtra("coin_type",getPresenter().getCoinType())
                                .putExtra("chain",getPresenter().getChain())
                                .putExtra("chain_display",chainNameView.getText().toString())
                                .putExtra("number",addressesCount),
                        203);
                FinanceClickTracker.trackAddressManager(ManagerVirtualAddressActivity.this,"add");
            }
        });

        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry bypasses the presenter's own loading and passes the repository's list for
                // the current coin type and chain straight to setAddresses.
                getPresenter().setAddresses(VirtualAddressRepository.getInstance().getAddressesByChain(getPresenter().getCoinType(),getPresenter().getChain(),false));
            }
        });
    }

    @Override
    public void showEmptyState(boolean isShow) {
        if(isShow) {
            // asView returns this activity, so this is the same loadingLayout field.
            asView().getLoadingLayout().showEmpty();
        } else {
            asView().getLoadingLayout().showContent();
        }
    }

    @Override
    public void setAddButtonVisible(boolean visible) {
        if(visible) {
            addAddressView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the button's space from the layout, unlike INVISIBLE.
            addAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showChainName(String chain) {
        // For a chain "xyz" the label becomes "XYZ " followed by the chain_text string; Locale.US
        // keeps the upper-casing stable across device locales, and a null chain throws.
        chainNameView.setText(String.format("%s %s",chain.toUpperCase(Locale.US),getString(R.string.chain_text)));
    }

    protected VirtualAddressPresenter newPresenter() {
        return new VirtualAddressPresenter();
    }

    protected VirtualAddressPresenter.VirtualAddressView asView() {
        return this;
    }

    @Override
    public void setAdapter(EasyAdapter adapter) {
        addressList.setAdapter(adapter);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void showTitle(String coinType) {
        // The coin type is substituted into the address_manager_title format string, whose
        // placeholder must accept a string.
        collapsingToolbar.setTitle(String.format(getString(R.string.address_manager_title),coinType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Only RESULT_OK is handled: code 202 asks the presenter to reload, 203 to refresh,
            // and any other code is ignored.
            if(requestCode == 202) {
                getPresenter().reload();
            } else if(requestCode == 203){
                // returning from AddVirtualAddressActivity
                getPresenter().refresh();
            }
        }
    }
}
