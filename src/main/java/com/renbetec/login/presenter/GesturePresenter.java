package com.renbetec.login.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.utils.SecurityVerificationHelper;

/**
 * Gesture lock set-up: a pattern of at least six dots, drawn twice the same, is kept (hashed) as
 * the unlock gesture of SecurityVerificationActivity.
 */
public class GesturePresenter extends ActivityPresenter<GesturePresenter.GestureView> {

    public static final String PREF_FILE = "user_config";
    public static final String PREF_GESTURE = SecurityVerificationHelper.GESTURE_KEY;
    private static final int MIN_DOTS = 6;

    private String firstDrawing;

    /**
     * drawInfo holds one character per dot passed.
     */
    public void sendGesture(String drawInfo) {
        if (firstDrawing == null) {
            if (drawInfo == null || drawInfo.length() < MIN_DOTS) {
                getView().drawLittle();
                return;
            }
            firstDrawing = drawInfo;
            getView().onDrawAgain();
        } else if (firstDrawing.equals(drawInfo)) {
            PrefUtil.putString(PREF_FILE, PREF_GESTURE, hash(drawInfo));
            getActivity().finish();
        } else {
            getView().onDrawNotSame();
        }
    }

    public static String hash(String drawInfo) {
        return Md5Utils.md5WithMotoSalt(drawInfo);
    }

    public interface GestureView extends HuobiView {
        void drawLittle();

        void onDrawNotSame();

        void onDrawAgain();
    }
}
