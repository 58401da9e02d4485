/*
 * Collects a new withdraw address and hands it to AddVirtualAddressPresenter once the user passes
 * the security sheet. initViews binds the views and initData sets the click handlers. onPostCreate
 * loads the verification settings, so the presenter's required-code flags can be filled before the
 * sheet reads them. The submit handler builds a VirtualAddressInfo from the trimmed fields and the
 * presenter's coin type; the sheet then asks the presenter which codes to request and finally
 * calls addAddress. The presenter writes back through setTitle, setChainName and
 * setActionVisibility, and a scanned address arrives through onActivityResult.
 */
package com.renbetec.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.presenter.AddVirtualAddressPresenter;
import com.renbetec.permission.PermissionUtils;

import java.util.Map;

/**
 * Adds an address to the withdraw address book: note, address (typed or scanned), tag where the
 * chain needs one; the security sheet then asks the verification codes the user's security
 * settings name.
 */
public class AddVirtualAddressActivity extends BaseActivity
        implements AddVirtualAddressPresenter.AddVirtualAddressView, PermissionUtils.PermissionCallback {

    private EditText noteEdit;
    private EditText addressEdit;
    private EditText tagEdit;
    private TextView chainNameText;
    /**
     * Row that holds the tag field; its visibility is set only by the presenter through
     * setActionVisibility.
     */
    private View tagLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_virtual_address;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), getString(R.string.add_address_title), true);
        noteEdit = (EditText) viewFinder.findView(R.id.add_address_note);
        addressEdit = (EditText) viewFinder.findView(R.id.add_address_address);
        tagEdit = (EditText) viewFinder.findView(R.id.add_address_tag);
        tagLayout = viewFinder.findView(R.id.add_address_tag_layout);
        chainNameText = (TextView) viewFinder.findView(R.id.add_address_chain);
    }

    @Override
    protected void initData() {
        // Scanning is left to the presenter; the only result this activity accepts comes back in
        // onActivityResult under request code 200.
        viewFinder.findView(R.id.add_address_scan).setOnClickListener(v -> ((AddVirtualAddressPresenter) getPresenter()).scanQrCode());
        ((Button) viewFinder.findView(R.id.add_address_submit)).setOnClickListener(v -> {
            AddVirtualAddressPresenter presenter = (AddVirtualAddressPresenter) getPresenter();
            String address = addressEdit.getText().toString().trim();
            // An empty or whitespace-only address stops here with a toast and no sheet. Note and
            // tag may stay empty and are sent as empty strings.
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showCustomShort(R.string.add_address_empty);
                return;
            }
            // The info is built once per tap and captured by the sheet callback, so edits made
            // while the sheet is open are not picked up.
            VirtualAddressInfo info = new VirtualAddressInfo();
            info.setCurrency(presenter.getCoinType());
            info.setAddress(address);
            info.setTag(tagEdit.getText().toString().trim());
            info.setNote(noteEdit.getText().toString().trim());
            SecurityStrategyBottomMenuFragment sheet = new SecurityStrategyBottomMenuFragment();
            // Each flag is read from the presenter at the moment the sheet asks, so it reflects
            // whatever loadVerifySetting has stored by then.
            sheet.setCallback(new SecurityStrategyCallback() {
                @Override
                public boolean isSmsRequired() {
                    return presenter.isPhoneVerified();
                }

                @Override
                public boolean isEmailRequired() {
                    return presenter.isEmailVerified();
                }

                @Override
                public boolean isGaRequired() {
                    return presenter.isGaVerified();
                }

                @Override
                public Map<String, Object> getSmsParams() {
                    return presenter.buildVoiceVerifyParams();
                }

                @Override
                public Map<String, Object> getEmailParams() {
                    return presenter.buildVerifyParams();
                }

                @Override
                public void onConfirm(String emailCode, String smsCode, String gaCode, String password) {
                    // Only here does the address leave the screen, together with the three codes
                    // as the sheet supplies them.
                    presenter.addAddress(info, emailCode, smsCode, gaCode);
                }
            });
            // A new sheet and callback are created on every tap and shown under a fixed tag.
            sheet.show(getFragmentManager(), "BottomMenuFragment");
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The presenter is attached after initData, so the first load starts here.
        ((AddVirtualAddressPresenter) getPresenter()).loadVerifySetting();
    }

    @Override
    protected AddVirtualAddressPresenter createPresenter() {
        return new AddVirtualAddressPresenter();
    }

    @Override
    protected AddVirtualAddressPresenter.AddVirtualAddressView createView() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        // The presenter's title is written into the note field, so it prefills the note rather
        // than the toolbar.
        noteEdit.setText(title);
    }

    @Override
    public void setChainName(String chainName) {
        chainNameText.setText(chainName);
    }

    @Override
    public void setActionVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
        // whole tag row.
        tagLayout.setVisibility(visibility);
    }

    @Override
    public void onVerifyStateLoaded() {
        // the security sheet reads the presenter's flags when it opens
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 200 with data fills the address. The text replaces
        // whatever was typed, and a missing "result_string" extra clears the field.
        if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            addressEdit.setText(data.getStringExtra("result_string"));
        }
    }
}
