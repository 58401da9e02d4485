/*
 * Questionnaire screen for survey type 0 that leads into ProfessionalQuestionActivity. Its bottom
 * button asks the presenter to check the answers. The presenter scrolls to the first unanswered
 * question, and only when all are answered does it call onNextStep. That opens the professional
 * screen without finishing this one. The activity serves as its own view for the presenter, and
 * back presses are ignored.
 */
package com.renbetec.questionnaire.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.questionnaire.adapter.QuestionAdapter;
import com.renbetec.questionnaire.presenter.QuestionnairePresenter;
import com.renbetec.questionnaire.presenter.QuestionnairePresenter.QuestionnaireView;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

public class RiskQuestionActivity extends BaseActivity implements QuestionnairePresenter.QuestionnaireView {
    private TextView bottomButton;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RiskQuestionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire_layout;
    }

    @Override
    protected void initViews() {
        bottomButton = findViewById(R.id.bottomBtn);
        recyclerView = findViewById(R.id.recyclerView);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The same title string is set on both the collapsing toolbar and the toolbar below.
        collapsingToolbar.setTitle(getResources().getString(R.string.questionnaire_risk_title));

        setupToolbar((Toolbar) findViewById(R.id.toolbar),
                getResources().getString(R.string.questionnaire_risk_title),
                false);
        bottomButton.setText(getResources().getString(R.string.questionnaire_risk_next_step));
    }

    @Override
    protected void initData() {
        // getPresenter returns what createPresenter built, so this cast to QuestionnairePresenter
        // holds.
        bottomButton.setOnClickListener(v -> ((QuestionnairePresenter) getPresenter()).onNextClick());
    }

    @Override
    public void onNextStep() {
        // This activity is not finished here, so it stays beneath the professional screen on the
        // back stack.
        ProfessionalQuestionActivity.start(this);
    }

    @Override
    protected QuestionnairePresenter createPresenter() {
        // Survey type 0 is what the presenter uses here to load questions and to find unfinished
        // ones.
        return new QuestionnairePresenter(0);
    }

    @Override
    protected QuestionnaireView createView() {
        return this;
    }

    @Override
    public void setAdapter(QuestionAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Empty override: the system back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
