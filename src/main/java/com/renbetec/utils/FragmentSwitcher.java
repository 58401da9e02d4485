/*
 * Shows one fragment in a container by hiding each fragment the activity's support manager holds,
 * adding the target if it is not yet added, then showing it, all in one transaction.
 */
package com.renbetec.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragmentSwitcher {

    /**
     * 在给定容器中切换 Fragment 的显示状态
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // 隐藏所有已添加的 Fragment
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment curFragment : fragments) {
                if (curFragment != null) {
                    // The target is hidden here too if it was already added; the show call later
                    // in the same transaction makes it visible again.
                    transaction.hide(curFragment);
                }
            }
        }

        // 添加当前要显示的 Fragment
        if (!fragment.isAdded()) {
            transaction.add(containerId, fragment);
        }

        transaction.show(fragment);
        // Lets the switch run even after the activity has saved its state, though the change may
        // then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
