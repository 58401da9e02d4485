package com.renbetec.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;
import com.renbetec.trade.ui.TradeMarginFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The margin tab shows the margin form; a user who has not agreed gets the agreement first. */
@RunWith(RobolectricTestRunner.class)
public class TradeMarginFragmentTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SignedIn.signOut();
        server.stop();
    }

    @Test
    public void marginTab_asksForTheAgreement_andRecordsIt() throws Exception {
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.marketsKey)).setup();
        SignedIn.user(server);
        SignedIn.settle();
        controller.newIntent(new Intent(TabKeys.marginKey));
        SignedIn.settle();
        Fragment margin = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeMarginFragment) {
                margin = fragment;
            }
        }
        assertNotNull(margin);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.marin_dialog_checkbox).performClick();
        agreement.findViewById(R.id.dialog_margin_btn).performClick();
        SignedIn.settle();
        assertEquals("1", UserCenterRemoteDataSource.getInstance().requestLicenseState("MARGIN", true).toBlocking().single().getState());
    }
}
