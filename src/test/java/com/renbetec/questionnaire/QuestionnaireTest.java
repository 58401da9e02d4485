package com.renbetec.questionnaire;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.SignIn;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.questionnaire.bean.AnswerBean;
import com.renbetec.questionnaire.bean.QuestionItemBean;
import com.renbetec.questionnaire.bean.QuestionResultBean;
import com.renbetec.questionnaire.ui.RiskQuestionActivity;
import com.renbetec.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The risk questionnaire: offered after a login while it is due, and the answers as the app
 * encodes them, their results and the acceptance.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
        server.seed.getJSONObject("extra").put("questionnaire_disable", 0);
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

    @Test
    public void afterLogin_theDueQuestionnaireIsOffered_andStartsTheRiskSurvey() {
        server.user.addUser("survey@example.com", Md5Utils.md5WithMotoSalt("pass-1"), 0);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText("survey@example.com");
        ((EditText) login.findViewById(R.id.login_psw_edit)).setText("pass-1");
        login.findViewById(R.id.login_btn).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String[] risk = new String[1];
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && RiskQuestionActivity.class.getName().equals(started.getComponent().getClassName())) {
                risk[0] = started.getComponent().getClassName();
            }
            return risk[0] != null;
        });
    }

    @Test
    public void answers_areCommittedAsOptionCodes_andTheirRisksAccepted() {
        SignIn.user(server, "answers@example.com");
        QuestionnaireDataManager manager = QuestionnaireDataManager.getInstance();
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

        List<QuestionResultBean> results = manager.commitAnswers().toBlocking().single();

        assertEquals(2, results.size());
        for (List<String> values : server.user.users.get("answers@example.com").answers.values()) {
            assertEquals(Arrays.asList("A,C", "A,C"), values);
        }
        assertTrue(manager.acceptRisks().toBlocking().single());
        assertTrue(manager.fetchAnswerStatus().toBlocking().single().isAccept());
    }
}
