/*
 * Runs a risk questionnaire: it fetches question groups once and caches them, checks the answers
 * stored on each question item, and turns them into commit groups for the server. The cached
 * `questions` list is shared state. `getQuestion` fills it, and `buildCommitAnswers` and
 * `findFirstUnfinishedIndex` read it, so a successful load must come first. Calling
 * `commitAnswers` rebuilds `commitAnswerGroups` and then sends them. Separately, a
 * `LoginSuccessEvent` starts a chain of calls: it checks a remote flag, then the answer status,
 * and then either shows a start dialog or opens the result screen.
 */
package com.renbetec.questionnaire;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbetec.R;
import com.renbetec.account.config.LoginSuccessEvent;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.AnswerStatusBean;
import com.renbetec.questionnaire.bean.CommitAnswerGroupBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.questionnaire.bean.QuestionsBean;
import com.renbetec.questionnaire.service.QuestionnaireService;
import com.renbetec.questionnaire.ui.QuestionResultActivity;
import com.renbetec.questionnaire.ui.RiskQuestionActivity;
import com.renbetec.utils.StringUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;

public class QuestionnaireDataManager {

    /**
     * Created eagerly when the class loads, so the constructor and its EventBus.getDefault().register(this) call run only
     * once per process.
     */
    private static QuestionnaireDataManager instance = new QuestionnaireDataManager();

    /**
     * Filled by the first successful `getQuestion` response and never emptied afterwards. Each
     * entry is one question group, and the index `i` used by callers is its position here.
     */
    private List<QuestionsBean> questions = new ArrayList<>();
    /**
     * Null until `buildCommitAnswers` first runs; each later call replaces it with a new list.
     */
    private List<CommitAnswerGroupBean> commitAnswerGroups;

    private QuestionnaireDataManager() {
        // Registering lets `onLoginSuccess` receive login events. `acceptRisks` undoes it, and so
        // does an answer status that is both answered and accepted.
        EventBus.getDefault().register(this);
    }

    public static QuestionnaireDataManager getInstance() {
        return instance;
    }

    /**
     * Loads the class at app start, so the manager listens for the first login.
     */
    public static void init() {
        getInstance();
    }

    public Observable<QuestionsBean> getQuestion(int i) {
        // Once cached, groups are served without a network call; `i` must be a valid group
        // position.
        if (questions.size() > 0) {
            return Observable.just(questions.get(i));
        }

        return ApiRequestFactory.createMargin(QuestionnaireService.class)
                .getQuestions()
                .compose(ApiRequestFactory.<List<QuestionsBean>>ucIntCodeTransformer())
                .map(beanList -> {
                    // A null or empty response leaves the cache empty, so `questions.get(i)`
                    // throws inside `map` and the subscriber receives it as an error.
                    if (beanList != null && beanList.size() > 0) {
                        questions.clear();
                        questions.addAll(beanList);
                    }

                    return questions.get(i);
                });
    }

    public Observable<AnswerStatusBean> fetchAnswerStatus() {
        return ApiRequestFactory.createMargin(QuestionnaireService.class)
                .queryAnswerStatus()
                .compose(ApiRequestFactory.<AnswerStatusBean>ucIntCodeTransformer());

    }

    public Observable<ArrayList<QuestionResultBean>> fetchAnswerResult() {
        return ApiRequestFactory.createMargin(QuestionnaireService.class)
                .queryAnswerResult()
                .compose(ApiRequestFactory.<ArrayList<QuestionResultBean>>ucIntCodeTransformer());
    }

    public Observable<ArrayList<QuestionResultBean>> commitAnswers() {
        // Rebuilt on every call so the request carries the answers as they stand right now.
        buildCommitAnswers();

        return ApiRequestFactory.createMargin(QuestionnaireService.class)
                .commitAnswers(commitAnswerGroups)
                .compose(ApiRequestFactory.<ArrayList<QuestionResultBean>>ucIntCodeTransformer());
    }

    public Observable<Boolean> acceptRisks() {
        // The unregister happens as soon as the Observable is built, before any request runs, so
        // later login events are ignored whatever the outcome.
        EventBus.getDefault().unregister(this);

        return ApiRequestFactory.createMargin(QuestionnaireService.class)
                .acceptRisks()
                .compose(ApiRequestFactory.<Boolean>ucIntCodeTransformer());

    }

    public void buildCommitAnswers() {
        // Produces one `CommitAnswerGroupBean` per cached group and one `CommitAnswerItem` per
        // question item, both in list order. Every item must have an `AnswerBean`, since its
        // question code is read unconditionally.
        commitAnswerGroups = new ArrayList<>();

        for (QuestionsBean question : questions) {
            CommitAnswerGroupBean answer = new CommitAnswerGroupBean();
            answer.setGroup(question.getGroup());
            commitAnswerGroups.add(answer);

            List<CommitAnswerGroupBean.CommitAnswerItem> answerItems = new ArrayList<>();
            answer.setAnswers(answerItems);

            List<QuestionItemBean> questionItems = question.getQuestionnaire();

            for (int j = 0, questionItemsSize = questionItems.size(); j < questionItemsSize; j++) {
                QuestionItemBean questionItem = questionItems.get(j);
                AnswerBean answerBean = questionItem.getAnswerBean();

                CommitAnswerGroupBean.CommitAnswerItem commitItem = new CommitAnswerGroupBean.CommitAnswerItem();
                answerItems.add(commitItem);
                commitItem.setCode(answerBean.getQuestionCode());

                // A type 4 item with no uncommon marker is sent as free text: only `text` is set
                // and `value` is left untouched.
                if (questionItem.getType() == 4 && TextUtils.isEmpty(questionItem.getUncommon())) {
                    commitItem.setText(answerBean.getInputText());

                } else {
                    // All other items are encoded from their selected options only, in their
                    // original order.
                    List<AnswerBean.OptionAnswerItem> optionAnswerItems = filterSelected(answerBean.getOptionAnswerItems());

                    // value: comma-separated option codes; text: "code<sep>input" entries for options needing input
                    StringBuilder value = new StringBuilder();
                    StringBuilder text = new StringBuilder();

                    // Example: options A (no input) and B (needs input "x") are selected. This
                    // gives value "A,B" and text "B", then the second separator literal, then "x".
                    // Entries from several options that need input are joined with the first
                    // separator literal.
                    for (int i = 0, optionItemSize = optionAnswerItems.size(); i < optionItemSize; i++) {
                        AnswerBean.OptionAnswerItem optionAnswerItem = optionAnswerItems.get(i);

                        value.append(optionAnswerItem.getOptionCode());

                        if (optionAnswerItem.isNeedInput()) {
                            if (text.length() > 0) {
                                text.append("[755e2c7e_!-HBC_,_]");
                            }
                            text.append(optionAnswerItem.getOptionCode());
                            text.append("[755e2c7e_!-HBC_|_]");

                            // A single input text takes priority over the array. Array entries are
                            // joined with the same literal that sits between the code and the
                            // text.
                            if (!TextUtils.isEmpty(optionAnswerItem.getInputText())) {
                                text.append(optionAnswerItem.getInputText());

                            } else if (optionAnswerItem.getInputTexts() != null) {
                                text.append(StringUtils.join(Arrays.asList(optionAnswerItem.getInputTexts()), "[755e2c7e_!-HBC_|_]"));
                            }
                        }

                        // Commas go only between codes, so one selected option yields just its
                        // code and none yields an empty value.
                        if (i < optionItemSize - 1) {
                            value.append(",");
                        }
                    }

                    commitItem.setText(text.toString());
                    commitItem.setValue(value.toString());
                }
            }
        }
    }

    public int findFirstUnfinishedIndex(int groupIndex) {
        // Returns the position of the first unfinished item in the group, or -1. As a side effect
        // it sets `hasFinish` on every item in the group. `groupIndex` must refer to a cached
        // group.
        List<QuestionItemBean> questionItems = questions.get(groupIndex).getQuestionnaire();
        ArrayList<Integer> unFinished = new ArrayList<>();

        for (int i = 0, itemCount = questionItems.size(); i < itemCount; i++) {
            QuestionItemBean questionItem = questionItems.get(i);
            AnswerBean answerBean = questionItem.getAnswerBean();

            // Each item starts out finished, and any failing check below clears the flag.
            questionItem.setHasFinish(true);

            if (answerBean == null) {
                unFinished.add(i);
                questionItem.setHasFinish(false);

            } else {
                // Items marked "101" use the stricter `isAnswerValid` rule, which checks even type
                // 4 items this way.
                if (TextUtils.equals(questionItem.getUncommon(), "101")) {
                    if (!isAnswerValid(answerBean)) {
                        unFinished.add(i);
                        questionItem.setHasFinish(false);
                    }

                } else if (questionItem.getType() == 4) {
                    // Plain type 4 items only need non-empty input text.
                    if (TextUtils.isEmpty(answerBean.getInputText())) {
                        unFinished.add(i);
                        questionItem.setHasFinish(false);
                    }
                } else {
                    if (filterSelected(answerBean.getOptionAnswerItems()).size() == 0) {
                        unFinished.add(i);
                        questionItem.setHasFinish(false);

                    } else {
                        List<AnswerBean.OptionAnswerItem> optionAnswerItems = filterSelected(answerBean.getOptionAnswerItems());

                        for (AnswerBean.OptionAnswerItem optionAnswerItem : optionAnswerItems) {
                            if (optionAnswerItem.isNeedInput()) {
                                // An option needing input counts as missing only when both the
                                // single text and the array are absent. Several such options can
                                // add the same `i` more than once, which does not change the
                                // smallest index.
                                if (TextUtils.isEmpty(optionAnswerItem.getInputText()) && optionAnswerItem.getInputTexts() == null) {
                                    unFinished.add(i);
                                    questionItem.setHasFinish(false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Stays -1 when every item passed. Example: `unFinished` holding [2, 5, 5] yields 2.
        int index = -1;

        if (unFinished.size() > 0) {
            index = unFinished.get(0);

            for (Integer integer : unFinished) {
                index = integer < index ?  integer : index;
            }
        }

        return index;
    }

    private List<AnswerBean.OptionAnswerItem> filterSelected(List<AnswerBean.OptionAnswerItem> optionAnswerItems) {
        // Returns a new list of the selected options in their original order, empty if none is
        // selected. The input list must not be null.
        List<AnswerBean.OptionAnswerItem> selected = new ArrayList<>();

        for (AnswerBean.OptionAnswerItem optionAnswerItem : optionAnswerItems) {
            if (optionAnswerItem.isSelected()) {
                selected.add(optionAnswerItem);
            }
        }

        return selected;
    }

    // Valid when every selected option has its inputs filled and the first inputs add up to 100
    private boolean isAnswerValid(AnswerBean answerBean) {
        // Example: selected inputs "30" and "70" sum to 100 and pass, while "30" and "60" sum to
        // 90 and fail. No selection fails at once.
        List<AnswerBean.OptionAnswerItem> optionAnswerItems = filterSelected(answerBean.getOptionAnswerItems());
        if (optionAnswerItems.size() == 0) {
            return false;
        }

        int riskPercent = 0;
        boolean result = true;

        for (AnswerBean.OptionAnswerItem optionAnswerItem : optionAnswerItems) {
            if (optionAnswerItem.getInputTexts() != null) {
                // An empty entry stops only this option's array and marks the result false. Later
                // options are still summed.
                for (int i = 0; i < optionAnswerItem.getInputTexts().length; i++) {
                    if (TextUtils.isEmpty(optionAnswerItem.getInputTexts()[i])) {
                        result = false;
                        break;
                    }

                    // Only the first entry of each array counts toward the percentage. Example:
                    // ["60","note"] adds 60.
                    if (i == 0) {
                        riskPercent += NumberUtils.parseIntOrZero(optionAnswerItem.getInputTexts()[i]);
                    }
                }

            } else {
                if (TextUtils.isEmpty(optionAnswerItem.getInputText())) {
                    result = false;
                    break;
                }
                riskPercent += NumberUtils.parseIntOrZero(optionAnswerItem.getInputText());
            }
        }

        // The sum is checked before `result`, so a total other than 100 fails even when every
        // input is filled.
        if (riskPercent != 100) {
            return false;
        }

        return result;
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        checkQuestionnaireEnabled();
    }

    private void checkQuestionnaireEnabled() {
        Map<String, Object> keys = new HashMap<>();
        // The questionnaire goes ahead only when the returned info contains this key with value 0.
        // A missing key, any other value, a thrown exception or a failed request all end the chain
        // silently.
        keys.put("key", "questionnaire_disable");

        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getExtraInfo(keys)
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.<JSONObject>create(
                        info -> {
                            try {
                                if (info.containsKey("questionnaire_disable")) {
                                    if (info.getIntValue("questionnaire_disable") == 0) {
                                        checkAnswerStatus();
                                    }
                                }

                            } catch (Exception e) {}
                        }, throwable -> {}, apiError -> {}));
    }

    private void checkAnswerStatus() {
        // The status response decides which of the two UI paths runs, if any.
        getInstance().fetchAnswerStatus()
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber<AnswerStatusBean>() {
                    @Override
                    public void onNext(AnswerStatusBean data) {
                        handleAnswerStatus(data);
                    }

                    public void handleAnswerStatus(AnswerStatusBean result) {
                        // There are three outcomes. Not answered shows the start prompt. Answered
                        // but not accepted opens the results. Otherwise the EventBus.getDefault().unregister(this) call
                        // runs and no further UI is shown.
                        if (!result.isAnswered()) {
                            showStartDialog();

                        } else if (result.isAnswered() && !result.isAccept()) {
                            showResultDialog();

                        } else {
                            // The outer instance is named explicitly because `this` here is the
                            // anonymous subscriber, not the registered manager.
                            EventBus.getDefault().unregister(QuestionnaireDataManager.this);
                        }
                    }
                });
    }

    private void showStartDialog() {
        // After a 200 ms timer the dialog is built on the main thread, using whichever activity is
        // current when the timer fires.
        Observable.timer(200L, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(o -> {
                    final Activity activity = HuobiApplication.getInstance2().currentActivity;

                    final View titleView = LayoutInflater.from(activity).inflate(R.layout.questionnaire_sec_dialog_title_layout, null);
                    final View contentView = LayoutInflater.from(activity).inflate(R.layout.questionnaire_sec_dialog_content_layout, null);

                    TextView contentTextView = (TextView) contentView.findViewById(R.id.contentTextView);
                    contentTextView.setText(activity.getResources().getString(R.string.questionnaire_dialog_content));

                    DialogUtils.showOneButtonDialogWithCustomTitle(activity, titleView, contentView,
                            activity.getResources().getString(R.string.questionnaire_dialog_start_text), (dialog, which) -> {
                                // The start button opens `RiskQuestionActivity` from the same
                                // activity that showed the dialog.
                                RiskQuestionActivity.start(activity);
                            });
                });
    }

    private void showResultDialog() {
        // Fetches the stored results before opening the result screen, so that screen receives
        // them directly.
        getInstance().fetchAnswerResult()
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber<ArrayList<QuestionResultBean>>() {
                    @Override
                    public void onNext(ArrayList<QuestionResultBean> data) {
                        handleResults(data);
                    }

                    public void handleResults(ArrayList<QuestionResultBean> results) {
                        // The activity is read when the response arrives, not when the request was
                        // made.
                        QuestionResultActivity.start(HuobiApplication.getInstance2().currentActivity, results);
                    }
                });
    }
}
