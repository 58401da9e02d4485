/*
 * Tests the risk questionnaire in three ways. One drives the login screen, the prompt, and both
 * survey screens through to the result and its acceptance. Two call QuestionnaireDataManager
 * directly with hand-built AnswerBean answers and read back what the StubServer stored. One binds
 * QuestionAdapter alone, with no server. Method names fix the run order, and each test ends by
 * clearing the login.
 */
package com.renbetec.questionnaire;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.SignIn;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.questionnaire.adapter.QuestionAdapter;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.questionnaire.ui.ProfessionalQuestionActivity;
import com.renbetec.questionnaire.ui.QuestionResultActivity;
import com.renbetec.questionnaire.ui.RiskQuestionActivity;
import com.renbetec.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The risk questionnaire: offered after a login while it is due, and the answers as the app
 * encodes them, their results and the acceptance. The first test runs first: an acceptance ends
 * the app's check after each login for the rest of the process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestionnaireTest {

    /**
     * Started once for the class; its users, their answers and acceptance flags stay for every
     * test.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    /** Picks the given option of each question on a survey screen and taps its button. */
    private static void answer(Activity survey, int option) {
        // Waits for three children, then clicks the given option in each child after the first,
        // which answers two questions.
        RecyclerView list = survey.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 3);
        for (int i = 1; i < list.getChildCount(); i++) {
            ((ViewGroup) list.getChildAt(i).findViewById(R.id.optionsGroup)).getChildAt(option).performClick();
        }
        survey.findViewById(R.id.bottomBtn).performClick();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The one-slot array lets the waiting lambda keep the intent it found. Each
        // getNextStartedActivity call removes an intent, so the found intent has to be stored.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    @Test
    public void afterLogin_theDueQuestionnaireIsOffered_andItsResultsAreLabelledByGroup() {
        // The server keeps the salted hash, while the login screen is given the plain password.
        server.user.addUser("survey@example.com", Md5Utils.md5WithMotoSalt("pass-1"), 0);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText("survey@example.com");
        ((EditText) login.findViewById(R.id.login_psw_edit)).setText("pass-1");
        login.findViewById(R.id.login_btn).performClick();

        // A login while the questionnaire is due shows an alert; its positive button starts the
        // risk survey.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The started activities are read from the application. Any other activity started first
        // is taken off the list and skipped until the risk survey turns up.
        Intent[] risk = new Intent[1];
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && RiskQuestionActivity.class.getName().equals(started.getComponent().getClassName())) {
                risk[0] = started;
            }
            return risk[0] != null;
        });

        RiskQuestionActivity riskSurvey = Robolectric.buildActivity(RiskQuestionActivity.class, risk[0]).setup().get();
        // The first option of both risk questions gives 2/6, and the third option of both
        // professional questions gives 6/6, as the result checks below expect.
        answer(riskSurvey, 0);
        ProfessionalQuestionActivity professional = next(riskSurvey, ProfessionalQuestionActivity.class);
        answer(professional, 2);
        QuestionResultActivity result = next(professional, QuestionResultActivity.class);

        assertEquals("Risk tolerance", ((TextView) result.findViewById(R.id.resultLabel)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.resultScore)).getText().toString().contains("2/6"));
        assertEquals("Professional investor", ((TextView) result.findViewById(R.id.professionalTestLabel)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.professionalTestResult)).getText().toString().contains("6/6"));
        // btnLayouts is tapped, then the bottom button. The server's user record turning accepted
        // ends the test.
        result.findViewById(R.id.btnLayouts).performClick();
        result.findViewById(R.id.bottomBtn).performClick();
        await(() -> server.user.users.get("survey@example.com").accepted);
    }

    @Test
    public void answers_areCommittedAsOptionCodes_andTheirRisksAccepted() {
        SignIn.user(server, "answers@example.com");
        QuestionnaireDataManager manager = QuestionnaireDataManager.getInstance();
        // Both groups, 0 and 1, are answered. Every question gets options A, B and C with only B
        // unselected.
        for (int group = 0; group < 2; group++) {
            for (QuestionItemBean item : manager.getQuestion(group).toBlocking().single().getQuestionnaire()) {
                AnswerBean answer = new AnswerBean();
                answer.setQuestionCode(item.getCode());
                for (String code : new String[]{"A", "B", "C"}) {
                    AnswerBean.OptionAnswerItem option = new AnswerBean.OptionAnswerItem();
                    option.setOptionCode(code);
                    option.setSelected(!"B".equals(code));
                    answer.getOptionAnswerItems().add(option);
                }
                item.setAnswerBean(answer);
            }
        }

        // The commit answers with one result per group, hence the size of 2.
        List<QuestionResultBean> results = manager.commitAnswers().toBlocking().single();

        assertEquals(2, results.size());
        for (List<String> values : server.user.users.get("answers@example.com").answers.values()) {
            // Only the selected codes are sent, joined by commas: A and C become "A,C". Each
            // stored entry holds two such answers.
            assertEquals(Arrays.asList("A,C", "A,C"), values);
        }
        assertTrue(manager.acceptRisks().toBlocking().single());
        // After acceptRisks, the status read back from the server reports the questionnaire as
        // accepted.
        assertTrue(manager.fetchAnswerStatus().toBlocking().single().isAccept());
    }

    @Test
    public void takenBackOption_leavesItsQuestionUnanswered() {
        SignIn.user(server, "taken-back@example.com");
        QuestionnaireDataManager manager = QuestionnaireDataManager.getInstance();
        // Each question of group 0 gets only option A, and it is left unselected.
        for (QuestionItemBean item : manager.getQuestion(0).toBlocking().single().getQuestionnaire()) {
            AnswerBean answer = new AnswerBean();
            answer.setQuestionCode(item.getCode());
            AnswerBean.OptionAnswerItem option = new AnswerBean.OptionAnswerItem();
            option.setOptionCode("A");
            option.setSelected(false);
            answer.getOptionAnswerItems().add(option);
            item.setAnswerBean(answer);
        }

        // An answer whose only option is unselected counts as unfinished, so the very first
        // question, index 0, is reported.
        assertEquals(0, manager.findFirstUnfinishedIndex(0));
    }

    @Test
    public void freeTextQuestion_showsItsOwnAnswerWhenAHolderIsRebound() {
        // Two free-text questions of type 4, built without a server.
        List<QuestionItemBean> items = Arrays.asList(new QuestionItemBean(), new QuestionItemBean());
        for (QuestionItemBean item : items) {
            item.setType(4);
        }
        QuestionAdapter adapter = new QuestionAdapter(items);
        // One holder is created and then reused for both positions, the way a recycling list
        // reuses it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 4);
        adapter.onBindViewHolder(holder, 0);
        EditText input = holder.itemView.findViewById(R.id.optionInputText);
        input.setText("Engineer");
        // Binding the holder to the other question clears the box. Binding it back to the first
        // question restores what was typed, so the text is kept per question rather than in the
        // view.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", input.getText().toString());
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Engineer", input.getText().toString());
    }
}
