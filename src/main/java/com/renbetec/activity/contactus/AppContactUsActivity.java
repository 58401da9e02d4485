/*
 * Shows a contact list built from the SNS config fetched from the user-center service, and offers
 * a feedback request from the toolbar menu. initData starts the fetch. On success the config's
 * list is copied into the items field, which processList hands to the base list. A null result, a
 * missing or empty list, or any error switches to the empty state instead. The menu's contact
 * action opens a feedback request through the Zendesk SDK after setting an anonymous identity.
 * Refresh and load-more do nothing, so the list is loaded once per initData.
 */
package com.renbetec.activity.contactus;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.activity.contactus.bean.SNSBean;
import com.renbetec.app.CommonListDevelopActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.account.tracking.ClickTracker;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/account/contactus")
public class AppContactUsActivity extends CommonListDevelopActivity {

    /**
     * processList returns this exact instance, so showSnsItems changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<ViewHandlerNamed> items = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        loadSnsConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);
        // The listener goes on the item's action view, so clicks on it reach this lambda. The
        // feedback screen is opened before the click is tracked.
        View onlineView = menu.findItem(R.id.contact_us).getActionView();
        onlineView.setOnClickListener( v -> {
            sendFeedback();
            ClickTracker.trackContactClick(this, "service");
        });
        return true;
    }

    private void loadSnsConfig() {
        // Every callback below ends in showSnsItems or showEmptyState. API status errors and other
        // errors both fall back to the empty state after the base class has handled them.
        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getSNSConfig()
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber()  {
                    @Override
                    public void onNext(Object o) {
                        // The cast expects the transformed stream to emit an SNSBean. A null
                        // emission goes to the empty state.
                        SNSBean sns = (SNSBean)o;
                        handleSns(sns);
                    }

                    public void handleSns(SNSBean sns) {
                        if (sns != null) {
                            showSnsItems(sns);
                        } else {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        // super runs first so the base error handling happens before the empty
                        // state replaces the list.
                        super.handleApiError(e);
                        showEmptyState();
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        showEmptyState();
                    }
        });
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(R.string.setting_contact_us);
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> list) {
        // The incoming list is ignored. The base list always shows the items field, which only
        // showSnsItems fills.
        return items;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected void onLoadMoreData() {

    }

    /**
     * Used for a null response, a missing or empty list, and any request error. It hides the list
     * and sets the empty text and icon directly.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.empty_tips_text);
        textView.setText(getResources().getString(R.string.me_contactus_emtpy_tips));
        ((ImageView) findViewById(R.id.empty_tips_icon)).setImageResource(R.drawable.me_contactus_emptystate_icon);
    }

    private void sendFeedback() {
        final String subject = getString(R.string.account_zendesk_request_subject);
        ZendeskFeedbackConfiguration feedbackConfiguration = new ZendeskFeedbackConfiguration() {
            @Override
            public List<String> getTags() {
                return null;
            }

            @Override
            public String getAdditionalInfo() {
                return null;
            }

            @Override
            public String getRequestSubject() {
                return subject;
            }
        };

        // The display name comes from a format resource filled with three fixed literal arguments.
        // The identity is set on the shared config before RequestActivity starts, so the new
        // request is sent under it.
        final Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(String.format(getString(R.string.account_zendesk_request_name),
                        String.valueOf("2.0.1"), "Labuan",
                        String.valueOf("2.0.1")))
                .build();
        ZendeskConfig.INSTANCE.setIdentity(identity);

        RequestActivity.startActivity(this, feedbackConfiguration);
    }

    private void showSnsItems(SNSBean snsBean) {
        // The bean, its sns part and the list must all be non-null. items is cleared and refilled
        // in place, so the adapter sees the new rows after notifyDataSetChanged. For example,
        // three entries show the list with three rows, while an empty list leaves items empty and
        // shows the empty state.
        if (snsBean != null && snsBean.getSns() != null && snsBean. getSns().getSnsList() != null) {
            items.clear();
            items.addAll(snsBean.getSns().getSnsList());

            if (items.size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }
}
