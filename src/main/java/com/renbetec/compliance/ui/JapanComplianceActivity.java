/*
 * A notice page that the user can leave only by ticking the check row and then tapping confirm.
 * Each tap on the row flips the checked flag and swaps the check icon and the confirm text colour
 * to match. Confirm does nothing while the box is unticked. Once ticked, confirm stores the
 * confirmation time through ComplianceConfig and closes the page.
 */
package com.renbetec.compliance.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.compliance.ComplianceConfig;

public class JapanComplianceActivity extends EmptyMVPActivity{

    private TextView confirmView;
    private ImageView checkIcon;
    private View checkContainer;
    /**
     * Starts false, so confirm is inactive until the row has been tapped an odd number of times.
     */
    private boolean checked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_japan_compliance;
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews() {
        confirmView = findViewById(R.id.tv_confirm);
        checkIcon = findViewById(R.id.iv_check);
        checkContainer = findViewById(R.id.ll_check);
    }

    @Override
    protected void initData() {
        confirmView.setOnClickListener(view -> {
            if (checked) {
                ComplianceConfig.recordJapanComplianceTime();
                finish();
            }
        });

        checkContainer.setOnClickListener(view -> {
            checked = !checked;
            if (checked) {
                checkIcon.setImageResource(R.drawable.trade_risk_remider_checked);
                confirmView.setTextColor(getResources().getColor(R.color.dialog_confirm_text_color));
            } else {
                checkIcon.setImageResource(R.drawable.trade_risk_remider_uncheck);
                confirmView.setTextColor(getResources().getColor(R.color.global_default_text_color));
            }
        });
    }

    /**
     * Left empty, so the back key does not close the page; only a ticked confirm finishes it.
     */
    @Override
    public void onBackPressed() {

    }
}
