/*
 * Checks a drawn nine-point gesture against the hash kept in GesturePresenter's preference file. A
 * match resumes the session through AccountHelper and shows the LoginRequest from the "target"
 * extra, and a failed resume sends the user to the password login with the same target. A mismatch
 * shows the drawing as wrong for one second, then clears the view for another try.
 */
package com.renbetec.login.ui;

import android.os.Bundle;
import android.os.Handler;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.presenter.GesturePresenter;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.ICompleteListener;
import com.renbetec.view.NinePointLineView;

/**
 * Stands for the login where a gesture is set (NinePointSetActivity): the gesture resumes the
 * user center session kept on this device and shows the login target; a session the user center
 * has ended, or "Forgot" (which drops the gesture), gives the password login.
 */
public class SecurityVerificationActivity extends BaseCoreActivity implements ICompleteListener {

    private NinePointLineView lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_security_verification);
        lineView = (NinePointLineView) findViewById(R.id.security_verification_gesture);
        lineView.init(this);
        lineView.setDrawSmart(false);
        findViewById(R.id.security_verification_forgot).setOnClickListener(v -> {
            // Writing an empty string over the stored hash removes the gesture before the password
            // login opens.
            PrefUtil.putString(GesturePresenter.PREF_FILE, GesturePresenter.PREF_GESTURE, "");
            LoginNavigator.getInstance().openLogin(this, getTarget());
            finish();
        });
    }

    private LoginRequest getTarget() {
        Object target = getIntent().getExtras() == null ? null : getIntent().getExtras().get("target");
        return target instanceof LoginRequest ? (LoginRequest) target : null;
    }

    @Override
    public void drawComplete(String drawInfo) {
        // Falls back to "" when no gesture was ever saved.
        String saved = PrefUtil.getString(GesturePresenter.PREF_FILE, GesturePresenter.PREF_GESTURE, "");
        // equals is called on the hash of the drawing, so saved may be any string, including the
        // empty default.
        if (GesturePresenter.hash(drawInfo).equals(saved)) {
            AccountHelper.getInstance().resumeSession()
                    .compose(RxTransformers.<UserProfile>applyIoToMainWithLifecycle(null))
                    .subscribe(profile -> {
                        LoginRequest target = getTarget();
                        if (target != null) {
                            target.show(this);
                        }
                        finish();
                    }, e -> {
                        LoginNavigator.getInstance().openLogin(this, getTarget());
                        finish();
                    });
            // return keeps a matching gesture from also running the wrong-gesture handling below.
            return;
        }
        // The view switches to its error state at once and is reset 1000 ms later.
        lineView.setPassinfo("", true);
        lineView.setError(true);
        // new Handler() binds to the looper of the thread calling drawComplete, so the reset runs
        // on that same thread.
        new Handler().postDelayed(() -> {
            lineView.setPassinfo("", false);
            lineView.finishDraw();
        }, 1000L);
        ToastUtils.showCustomShort(this, R.string.account_gesture_wrong);
    }
}
