/*
 * Loads the pay forms from the cloud service and lists the banks of the form whose code arrived in
 * the launching intent's "code" extra. On attach the presenter wraps its own bankList in an
 * adapter, hands that adapter to the view, and then starts the load. The adapter and presenter
 * share one backing list, so rows appear by adding to bankList and calling notifyDataSetChanged.
 * The loading layout moves to content when a form matches, or to error from either failure
 * callback.
 */
package com.renbetec.cloud.kyc.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudBankBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class CloudBankListPresenter extends ActivityPresenter<CloudBankListPresenter.BankListView> {

    private EasyAdapter<CloudBankBean> adapter;
    private String code = "";
    private List<CloudBankBean> bankList = new ArrayList<>();

    @Override
    public void attach(BaseCoreActivity activity, BankListView view) {
        super.attach(activity, view);

        code = getActivity().getIntent().getStringExtra("code");

        // The adapter is built over bankList itself rather than a copy, which is why filling the
        // list later is enough to update the rows.
        adapter = new EasyAdapter<>(bankList);
        getView().setAdapter(adapter);
        loadBanks();
    }

    public void loadBanks() {
        getView().getLoadingLayout().showLoading();
        CloudServiceHelper.getInstance().getPayForms(true)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        list -> {
                            // Show the banks of the pay form matching the requested code
                            for (CloudPayFormBean bean : list) {
                                // Every form with a matching code adds its banks, and the content
                                // state is shown only once some form has matched.
                                if (code.equals(bean.getCode())) {
                                    getView().getLoadingLayout().showContent();
                                    bankList.addAll(bean.getBankList());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        e -> getView().getLoadingLayout().showError(),
                        e -> getView().getLoadingLayout().showError()));
    }

    public interface BankListView extends HuobiView {
        LoadingLayout getLoadingLayout();

        void setAdapter(EasyAdapter<CloudBankBean> adapter);
    }
}
