/*
 * Implements a press-twice-to-exit guard. The first confirmExit call shows a toast, sets
 * exitPending and posts resetExitFlag on the main-thread handler. A second call before that
 * runnable fires hands the activity to finishActivity.
 */
package com.renbetec.login.exit;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.search.data.PairDatabase;

public class ExitConfirmHelper {

    /**
     * A second confirmExit call within 3000 ms of the previous one finishes the activity. Every
     * call that does not finish restarts the 3000 ms window.
     */
    private static boolean exitPending = false;
    /**
     * Clears the flag when the window ends, and drops any other queued copy of itself from the
     * handler.
     */
    private static Runnable resetExitFlag = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
            MainThreadHandler.getInstance().removeCallbacks(resetExitFlag);
        }
    };

    public static void confirmExit(Activity activity) {
        if (exitPending) {
            // Cancels the pending reset, so that a stale reset cannot later clear a flag armed by
            // a new call before that call's own 3000 ms have passed.
            MainThreadHandler.getInstance().removeCallbacks(resetExitFlag);
            exitPending = false;
            finishActivity(activity);
            return;
        }
        exitPending = true;
        ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_tips_exit);
        MainThreadHandler.getInstance().postDelayed(resetExitFlag, 3000);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
        // The main activity clears the pair database and kills the process. Any other activity
        // instead starts the main activity with flag_exit set to true.
        if (activity instanceof HuobiMainActivity) {
            PairDatabase.getInstance(activity).clear();
            Process.killProcess(Process.myPid());
        } else {
            activity.startActivity(
                    new Intent(activity, HuobiMainActivity.class).putExtra("flag_exit", true));
        }
    }
}
