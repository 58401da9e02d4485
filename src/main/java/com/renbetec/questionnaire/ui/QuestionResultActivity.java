/*
 * Shows the two results returned by committing the questionnaires: element 1 is laid out as the
 * risk result and element 0 as the professional result. The confirm button starts disabled and is
 * enabled only while the agreement area is selected. Pressing it fires acceptRisks without waiting
 * for the reply and starts the activity for the TabKeys.proKey action. The advice button appears
 * only when the professional result carries an investment advice URL, which it opens in a web
 * view.
 */
package com.renbetec.questionnaire.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.questionnaire.QuestionnaireDataManager;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;

public class QuestionResultActivity extends EmptyMVPActivity {
    private TextView resultLabel;
    private TextView resultTitle;
    private TextView resultScore;
    private TextView resultTips;
    private TextView resultDescription;
    private TextView professionalTestLabel;
    private TextView professionalTestResult;
    private TextView adviceButton;
    private View agreementLayout;
    private View confirmButton;

    /**
     * Read from the intent in initViews and indexed by position, so the order set by the sender
     * matters.
     */
    private ArrayList<QuestionResultBean> results;

    public static void start(Context context, ArrayList<QuestionResultBean> results) {
        Intent intent = new Intent(context, QuestionResultActivity.class);
        // The extra key "data" must match the read in initViews.
        intent.putParcelableArrayListExtra("data", results);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        results = getIntent().getParcelableArrayListExtra("data");
        // With fewer than two results, every view stays unbound and no listener is set, including
        // the confirm button's.
        if (results.size() < 2) {
            return;
        }

        resultLabel = findViewById(R.id.resultLabel);
        resultTitle = findViewById(R.id.resultTitle);
        resultScore = findViewById(R.id.resultScore);
        resultTips = findViewById(R.id.resultTips);
        resultDescription = findViewById(R.id.resultDescription);

        professionalTestLabel = findViewById(R.id.professionalTestLabel);
        professionalTestResult = findViewById(R.id.professionalTestResult);
        adviceButton = findViewById(R.id.adviceBtn);

        // Index 1 feeds the risk section and index 0 the professional section; swapping the order
        // would swap what each section shows.
        QuestionResultBean riskResult = results.get(1);
        QuestionResultBean professionalResult = results.get(0);

        resultLabel.setText(riskResult.getTitle());
        resultTitle.setText(riskResult.getContent());
        // A score of 35 with a total of 50 becomes the text "35/50", which is then inserted into
        // the format string.
        resultScore.setText(getResources().getString(R.string.questionnaire_risk_score, riskResult.getScore() + "/" + riskResult.getTotalScore()));
        resultTips.setText(riskResult.getInstruction());
        resultDescription.setText(riskResult.getHint());

        professionalTestLabel.setText(professionalResult.getTitle());
        professionalTestResult.setText(
                getResources().getString(
                        R.string.questionnaire_professional_score,
                        professionalResult.getScore() + "/" + professionalResult.getTotalScore()
                )
        );
        adviceButton.setText(getResources().getText(R.string.questionnaire_advice));

        agreementLayout = findViewById(R.id.btnLayouts);
        confirmButton = findViewById(R.id.bottomBtn);

        // Starting disabled forces the user to toggle the agreement first: one tap selects it and
        // enables confirm, and a second tap deselects it and disables confirm again.
        confirmButton.setEnabled(false);
        agreementLayout.setOnClickListener(v -> {
            agreementLayout.setSelected(!agreementLayout.isSelected());
            confirmButton.setEnabled(agreementLayout.isSelected());
        });

        confirmButton.setOnClickListener(v -> {
            // The accept call's result is ignored; the next screen opens immediately, whether the
            // call succeeds or fails.
            QuestionnaireDataManager.getInstance().acceptRisks()
                    .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                    .subscribe(new CallbackSubscriber<Boolean>());
            startActivity(new Intent(TabKeys.proKey));
        });

        // Null and empty URLs both hide the button, so no click listener exists without a URL to
        // open.
        if (TextUtils.isEmpty(professionalResult.getInvestmentAdviceUrl())) {
            adviceButton.setVisibility(View.GONE);
        } else {
            adviceButton.setVisibility(View.VISIBLE);
            adviceButton.setOnClickListener(v -> {
                WebViewActivity.startWebView(this, professionalResult.getInvestmentAdviceUrl(), null, null, false);
            });
        }

        // An empty title is passed, and false is given as the third argument.
        setupToolbar((Toolbar) findViewById(R.id.toolbar), "", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_result_layout;
    }

    /**
     * Empty override: the system back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
