/*
 * Questionnaire screen for survey type 1, opened by RiskQuestionActivity once that screen's
 * questions are all answered. It acts as its own view for the presenter: the presenter supplies
 * the adapter and scrolls this list to any unanswered question. Only when none remain does the
 * presenter call onNextStep, which commits the answers and opens the results. It reuses
 * RiskQuestionActivity's layout and differs in title, button text, survey type and the third
 * toolbar argument.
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

public class ProfessionalQuestionActivity extends BaseActivity implements QuestionnairePresenter.QuestionnaireView {
    private TextView bottomButton;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfessionalQuestionActivity.class));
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

        // Vertical, non-reversed list; the presenter's scrollToPosition relies on this layout
        // manager being set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        collapsingToolbar.setTitle(getResources().getString(R.string.questionnaire_professional_title));

        // The third argument is true here and false in RiskQuestionActivity.
        setupToolbar((Toolbar) findViewById(R.id.toolbar),
                getResources().getString(R.string.questionnaire_professional_title),
                true);

        bottomButton.setText(getResources().getString(R.string.questionnaire_commit));
    }

    @Override
    protected void initData() {
        // getPresenter returns what createPresenter built, so this cast holds.
        bottomButton.setOnClickListener(v -> ((QuestionnairePresenter) getPresenter()).onNextClick());
    }


    @Override
    public void setAdapter(QuestionAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNextStep() {
        ((QuestionnairePresenter) getPresenter()).openResult();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected QuestionnairePresenter createPresenter() {
        // Survey type 1 is what the presenter uses for loading and for checking completion on this
        // screen.
        return new QuestionnairePresenter(1);
    }

    @Override
    protected QuestionnaireView createView() {
        return this;
    }
}
