/*
 * Base fragment whose alert and loading calls go to the host activity when it is a BaseActivity;
 * with any other host they do nothing. Those calls therefore share the activity's dialog and its
 * count. The fragment emits its own lifecycle codes, adding 9 for view destruction. isActive
 * reflects the last delayed-visibility signal, not resume state. setupViews enables the options
 * menu and then runs initViews before initData.
 */
package com.renbetec.app;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renbetec.baselib.mvp.BaseMVPFragment;

import rx.subjects.BehaviorSubject;

public abstract class BaseFragment<P extends BaseFragmentPresenter<V>, V extends HuobiView> extends BaseMVPFragment<P, V> implements AppView {
    // 生命周期事件：2 resume，3 pause，5 destroy，9 destroy view
    private BehaviorSubject<Integer> lifecycleSubject = BehaviorSubject.create();

    protected void initViews() {

    }

    protected void initData() {

    }

    /** The host activity's gIOignoreView hook for a view of this fragment. */
    protected void registerView(View view) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).gIOignoreView(view);
        }
    }

    @Override public void showAlert(String title, String message) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showAlert(title, message);
        }
    }

    /**
     * Counts toward the activity's shared loadingCount, so each call needs a matching
     * dismissLoading from this fragment or the activity.
     */
    @Override public void showLoading(String title, String message, boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showLoading(title, message, cancelable);
        }
    }

    @Override public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.dismissLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(2);
    }

    @Override public void onPause() {
        lifecycleSubject.onNext(3);
        super.onPause();
    }

    @Override public void onDestroy() {
        lifecycleSubject.onNext(5);
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        // Emitted before super.onDestroyView, so subscribers run while the view still exists.
        lifecycleSubject.onNext(9);
        super.onDestroyView();
    }

    @Override public BehaviorSubject<Integer> lifecycleEvents() {
        return lifecycleSubject;
    }

    /**
     * After super.setupViews, options menus are enabled, then initViews runs before initData.
     */
    @Override protected void setupViews(View rootView) {
        super.setupViews(rootView);
        // 让fragment参与Activity的选项菜单
       setHasOptionsMenu(true);
        initViews();
        initData();
    }
    public void onViewReady(View rootView) {

    }
    private boolean userVisible;

    /**
     * true also sets the user-visible hint; false clears only userVisible and leaves the hint as
     * it was.
     */
    @Override protected void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        this.userVisible = visible;
        if (visible) setUserVisibleHint(true);
    }

    @Override public boolean isActive() {
        return userVisible;
    }

    protected void setupToolbar(Toolbar toolbar, String title, boolean left) {
        toolbar.setTitle(title);
        // Assumes an attached AppCompatActivity host; getActivity is not checked for null.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(left);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(left);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(left);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
