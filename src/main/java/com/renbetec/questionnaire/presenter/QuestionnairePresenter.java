/*
 * Drives one questionnaire screen for a given survey type. On attach it registers with EventBus,
 * gives the view a new adapter backed by its own item list, and loads that survey's questions,
 * which are placed after a tips header row. A click on next hides the keyboard and asks the data
 * manager for the first unfinished question. If one exists, the list scrolls to it; otherwise the
 * view's onNextStep decides what follows, and that may call openResult to commit the answers and
 * open the result screen. A token error from the bus opens login and finishes the activity, and
 * onDestroy unregisters from the bus.
 */
package com.renbetec.questionnaire.presenter;

import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.questionnaire.QuestionnaireDataManager;
import com.renbetec.questionnaire.adapter.QuestionAdapter;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.questionnaire.bean.QuestionsBean;
import com.renbetec.questionnaire.ui.QuestionResultActivity;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionnairePresenter extends ActivityPresenter<QuestionnairePresenter.QuestionnaireView> {

    /**
     * Contract the hosting activity fulfils: show the adapter, decide what happens once every
     * question is answered, and expose its list so the presenter can refresh and scroll it.
     */
    public interface QuestionnaireView extends HuobiView {
        void setAdapter(QuestionAdapter adapter);

        void onNextStep();

        RecyclerView getRecyclerView();
    }

    /**
     * Passed to the data manager both to fetch the questions and to find unfinished ones; the
     * activities here pass 0 and 1.
     */
    private int surveyType;
    private QuestionsBean questions;
    private QuestionAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the adapter showing the old one.
     */
    private List<QuestionItemBean> items = new ArrayList<>();

    public QuestionnairePresenter(int surveyType) {
        this.surveyType = surveyType;
    }

    @Override
    public void attach(BaseCoreActivity activity, QuestionnaireView view) {
        super.attach(activity, view);
        // Must be balanced by the unregister in onDestroy, or the bus keeps holding this presenter
        // after the screen is gone.
        EventBus.getDefault().register(this);

        // Created before loadQuestions so that onNext always has an adapter to notify.
        adapter = new QuestionAdapter(items);
        view.setAdapter(adapter);
        loadQuestions();
    }

    public void loadQuestions() {
        QuestionnaireDataManager.getInstance().getQuestion(surveyType)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<QuestionsBean>() {
                    @Override
                    public void onNext(QuestionsBean questionsBean) {
                        questions = questionsBean;
                        // A null response or a null question list keeps whatever items were
                        // already shown.
                        if (questions == null || questions.getQuestionnaire() == null) {
                            return;
                        }

                        items.clear();
                        // Header item showing the questionnaire tips
                        QuestionItemBean headerItem = new QuestionItemBean();
                        headerItem.setType(20200309);
                        headerItem.setTitle(getActivity().getResources().getString(R.string.questionnaire_tips));
                        // The header takes position 0, so a question at questionnaire index n sits
                        // at list position n + 1.
                        items.add(headerItem);

                        items.addAll(questions.getQuestionnaire());
                        adapter.notifyDataSetChanged();
                    }

                    // Both error overrides only delegate to the base subscriber's handling.
                    @Override
                    public void handleError(Throwable throwable) {
                        super.handleError(throwable);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException apiError) {
                        super.handleApiError(apiError);
                    }
                });
    }

    public void onNextClick() {
        KeyboardUtils.hideKeyboard(getActivity());
        // True only when no unfinished question remains; otherwise the list has already been
        // scrolled to the gap and the view is not advanced.
        if (advanceOrFinish()) {
            getView().onNextStep();
        }
    }

    public void openResult() {
        // On success, the committed results are handed straight to QuestionResultActivity; the
        // ProgressSubscriber receives the view.
        QuestionnaireDataManager.getInstance().commitAnswers().compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new ProgressSubscriber<ArrayList<QuestionResultBean>>(getView()) {
                    @Override
                    public void onNext(ArrayList<QuestionResultBean> results) {
                        QuestionResultActivity.start(getActivity(), results);
                    }
                });
    }

    private boolean advanceOrFinish() {
        boolean handled = true;
        // Any negative value means every question is answered; for example, if index 2 is
        // unanswered, the list scrolls to position 3 because of the header.
        int position = QuestionnaireDataManager.getInstance().findFirstUnfinishedIndex(surveyType);

        if (position > -1) {
            handled = false;
            // Offset by one for the header item
            scrollToItem(position + 1);
        }

        return handled;
    }

    private void scrollToItem(int position) {
        // Rebinds every row through the RecyclerView's own adapter before scrolling to the target
        // position.
        getView().getRecyclerView().getAdapter().notifyDataSetChanged();
        getView().getRecyclerView().scrollToPosition(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which starting an activity and
     * finishing this one require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent tokenErrorEvent) {
        LoginNavigator.getInstance().openLogin(getActivity(), new JumpTarget(null, null));
        // Finishing removes this questionnaire from the back stack, so returning from login does
        // not land on it.
        getActivity().finish();
    }
}
