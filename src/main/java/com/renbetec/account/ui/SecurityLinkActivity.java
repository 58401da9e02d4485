/*
 * Reads the link type from the intent once and then wires two buttons. Send asks the user center
 * to send a code to the typed phone or email. Confirm submits that code with the address to bind
 * it. Both requests go through the user center int-code transformer and the IO-to-main
 * transformer, and report success with a toast; a successful bind also closes the page. An empty
 * field makes either button do nothing.
 */
package com.renbetec.account.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.Map;

/**
 * Binds a phone (LINK_TYPE_KEY 1) or an email (2) to the account: the code sent to it is checked
 * by the user center. BIND_EMAIL_KEY shows the email already bound.
 */
public class SecurityLinkActivity extends BaseCoreActivity {

    public static final int LINK_PHONE = 1;
    public static final int LINK_EMAIL = 2;

    private int linkType;
    private EditText accountEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_security_link);
        // Each check below compares only with LINK_PHONE, so any other value acts as email; a
        // missing extra defaults to phone.
        linkType = getIntent().getIntExtra("LINK_TYPE_KEY", LINK_PHONE);
        boolean phone = linkType == LINK_PHONE;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(phone ? R.string.account_link_phone : R.string.account_link_email);
        toolbar.setNavigationOnClickListener(v -> finish());
        // A null or empty extra leaves the label blank.
        String boundEmail = getIntent().getStringExtra("BIND_EMAIL_KEY");
        ((TextView) findViewById(R.id.account_link_bound_email)).setText(TextUtils.isEmpty(boundEmail) ? "" : boundEmail);
        accountEdit = (EditText) findViewById(R.id.account_link_account_edit);
        accountEdit.setHint(phone ? R.string.account_link_phone_hint : R.string.account_link_email_hint);
        codeEdit = (EditText) findViewById(R.id.account_link_code_edit);
        findViewById(R.id.account_link_send).setOnClickListener(v -> sendCode());
        findViewById(R.id.account_link_confirm).setOnClickListener(v -> bind());
    }

    /**
     * Gives the request field name for the address; bind also sends it as the value of "type".
     */
    private String key() {
        return linkType == LINK_PHONE ? "phone" : "email";
    }

    private void sendCode() {
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // use_type names the purpose of the code. The phone path calls the SMS endpoint and the
        // email path calls the email endpoint.
        Map<String, Object> params = RequestParams.create().put(key(), account)
                .put("use_type", linkType == LINK_PHONE ? "BIND_PHONE" : "BIND_EMAIL").getParams();
        (linkType == LINK_PHONE ? UserCenterRemoteDataSource.getInstance().sendSmsCode(params)
                : UserCenterRemoteDataSource.getInstance().sendEmailCode(params))
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(o -> ToastUtils.showCustomShort(this, R.string.account_link_code_sent)));
    }

    private void bind() {
        String account = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            return;
        }
        // For example, an email bind sends type=email, email=the address and email_code=the code.
        Map<String, Object> params = RequestParams.create().put("type", key()).put(key(), account)
                .put(linkType == LINK_PHONE ? "sms_code" : "email_code", code).getParams();
        UserCenterRemoteDataSource.getInstance().bind(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(o -> {
                    ToastUtils.showCustomShort(this, R.string.account_link_done);
                    // finish is called only from the success callback, so the page stays open when
                    // the bind does not succeed.
                    finish();
                }));
    }
}
