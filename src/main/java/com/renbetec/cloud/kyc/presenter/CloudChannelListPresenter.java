/*
 * Fetches either the deposit or the withdraw channels for a currency and passes them to the view
 * as CloudChannelBean items. The choice is made by the "type" extra of the launching intent, and
 * the currency comes from the "currency" extra. All of the work starts in attach: the currency is
 * lowercased before the request, and each CloudPayChannelBean is copied field by field into a new
 * CloudChannelBean. showChannels then runs on the main thread through the lifecycle-bound
 * transformer. Only the exact strings "deposit" and "withdraw" start a request; any other type
 * leaves the view untouched.
 */
package com.renbetec.cloud.kyc.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

public class CloudChannelListPresenter extends ActivityPresenter<CloudChannelListPresenter.ChannelListView> {

    public interface ChannelListView extends HuobiView {
        void showChannels(List<CloudChannelBean> list);
    }

    @Override
    public void attach(BaseCoreActivity activity, ChannelListView view) {
        super.attach(activity, view);

        String currency = getActivity().getIntent().getStringExtra("currency");
        String type = getActivity().getIntent().getStringExtra("type");

        // Both branches build the view list in the same way and differ only in which service call
        // feeds them.
        if (type.equals("deposit")) {
            CloudServiceHelper.getInstance().getDepositChannels(currency.toLowerCase(), true)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(
                            list -> {
                                // An empty result skips showChannels entirely, so the view keeps
                                // whatever it showed before.
                                if (!list.isEmpty()) {
                                    List<CloudChannelBean> list1 = new ArrayList<>();
                                    // Only channel, type, display name, form code and condition
                                    // are copied, each into a new bean, so the view does not hold
                                    // the service's beans.
                                    for (CloudPayChannelBean bean : list) {
                                        CloudChannelBean bean1 = new CloudChannelBean();
                                        bean1.setChannel(bean.getChannel());
                                        bean1.setType(bean.getType());
                                        bean1.setDisplayName(bean.getDisplayName());
                                        bean1.setFormCode(bean.getFormCode());
                                        bean1.setCondition(bean.getCondition());
                                        list1.add(bean1);
                                    }
                                    getView().showChannels(list1);
                                }
                            }));
        } else if (type.equals("withdraw")) {
            // Same conversion as the deposit branch, fed from the withdraw channel request with
            // the same lowercased currency.
            CloudServiceHelper.getInstance().getWithdrawChannels(currency.toLowerCase(), true)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(
                            list -> {
                                if (!list.isEmpty()) {
                                    List<CloudChannelBean> list1 = new ArrayList<>();
                                    for (CloudPayChannelBean bean : list) {
                                        CloudChannelBean bean1 = new CloudChannelBean();
                                        bean1.setChannel(bean.getChannel());
                                        bean1.setType(bean.getType());
                                        bean1.setDisplayName(bean.getDisplayName());
                                        bean1.setFormCode(bean.getFormCode());
                                        bean1.setCondition(bean.getCondition());
                                        list1.add(bean1);
                                    }
                                    getView().showChannels(list1);
                                }
                            }));
        }
    }
}
