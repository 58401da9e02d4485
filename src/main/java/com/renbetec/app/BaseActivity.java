/*
 * Base activity for the app's MVP screens, with five jobs. On KitKat and above it wraps every
 * content view in a vertical LinearLayout whose first child is a status-bar-sized View, painted
 * with the app background. It keeps one loading dialog, shared by showAlert and showLoading, whose
 * open calls are counted so that only the last dismissLoading closes it. It emits lifecycle codes
 * on a BehaviorSubject and keeps the isActive flag in step with resume and pause. It registers
 * itself in ActivityStack from onCreate until onDestroy, and wraps its base context with the saved
 * locale.
 */
package com.renbetec.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.device.ViewHeightAdjuster;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.BaseMVPActivity;
import com.renbetec.baselib.util.ActivityStack;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.NetworkUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.utils.NightModeManager;

import rx.subjects.BehaviorSubject;

public abstract class BaseActivity<P extends ActivityPresenter<V>, V extends HuobiView> extends BaseMVPActivity<P, V> implements AppView, HostView {
    // 生命周期事件：2 resume，3 pause，5 destroy
    private BehaviorSubject<Integer> lifecycleSubject = BehaviorSubject.create();
    private boolean active;
    /**
     * One dialog instance is created lazily and reused; showLoading and showAlert can each replace
     * its content layout.
     */
    private Dialog loadingDialog;
    private TextView loadingHintView;
    /**
     * Counts show calls not yet matched by dismissLoading. Example: two showLoading calls give 2;
     * the first dismissLoading leaves 1 and the dialog stays up, the second reaches 0 and
     * dismisses it.
     */
    private int loadingCount;
    /**
     * Stays null below KitKat and until setContentView runs, which is why setStatusBarColor and
     * hideStatusBarView check it.
     */
    protected View statusBarView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate, so they are in place before any content is
        // attached. The icon style reads the decor view: after super.onCreate, which applies the
        // night mode, so the decor takes the window background of the mode in use.
        if (isKitKatOrAbove()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//兼容Android4.4
        }
        super.onCreate(savedInstanceState);
        setLightStatusBar(!isNightModeEnabled());
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        initAnalytics();
    }
    protected boolean isNightModeEnabled() {
        return NightModeManager.getInstance().isNightMode();
    }
    @Override
    public void setContentView(int layoutResID) {
        if(isKitKatOrAbove()){
            ViewGroup contentLayout = createStatusBarLayout();
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with attachToRoot true resolves the XML root's layout params against the
            // LinearLayout, placing the layout below the status bar view.
            inflater.inflate(layoutResID, contentLayout, true);
            super.setContentView(contentLayout);
        }else {
            super.setContentView(layoutResID);
        }

    }

    @Override
    public void setContentView(View view) {
        if(isKitKatOrAbove()){
            ViewGroup contentLayout = createStatusBarLayout();
            // -1 is MATCH_PARENT for both sides; with weight 1 the view takes all height left
            // under the status bar view.
            contentLayout.addView(view, new LinearLayout.LayoutParams(-1, -1, 1.0f));
            super.setContentView(contentLayout);
        }else {
            super.setContentView(view);
        }
    }
    private ViewGroup createStatusBarLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        statusBarView = new View(this);
        // Called only after statusBarView is assigned, so the null check inside passes and the bar
        // gets app_bg by default.
        setStatusBarColor(this.getResources().getColor(R.color.app_bg));

        linearLayout.addView(statusBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
        return linearLayout;
    }
    /**
     * Reads the system status_bar_height dimension. If the id is missing (0) or the size is not
     * positive, it falls back to dpToPx(25), so the spacer never has zero height.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        if(statusBarHeight <= 0){
            statusBarHeight = ScreenUtils.dpToPx(25.0F);
        }
        return statusBarHeight;
    }
    protected void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    protected void hideStatusBarView() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }
    protected boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 设置状态栏为亮色。
     *
     * @param isLight true的时候为绘制字体的颜色为黑色
     */
    protected void setLightStatusBar(boolean isLight) {
        // Applies from API 23; lower versions keep the default icons. Both branches replace
        // all system UI visibility flags instead of adding to them.
        if (Build.VERSION.SDK_INT >= 23) {
            if (isLight) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

   /**
    * Layout first, then initViews can find views, then initData fills them.
    */
   @Override   protected void setupViews() {
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    protected void initAnalytics() {
        if (isKitKatOrAbove()) {
            ViewHeightAdjuster.attachTo(findViewById(android.R.id.content));
        }
    }
    protected abstract int getLayoutId();



    protected void initData() {
    }

    protected void initViews() {
    }

    /**
     * Removing the window background leaves only the layouts' own backgrounds to draw.
     */
    protected void clearWindowBackground() {
        getWindow().setBackgroundDrawable(null);
    }

    @Override public void showAlert(String title, String message) {
        // Every call past this check counts toward loadingCount, even when the dialog is already
        // up and nothing else changes.
        if (!isAlive()) return;
        loadingCount++;
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        // The content layout is set only when the dialog is first created. A dialog that
        // showLoading built keeps the layout showLoading chose.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.pop_loading_layout);
            loadingHintView = (TextView) loadingDialog.findViewById(R.id.hint_loading_tv);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);



        if (!TextUtils.isEmpty(message)) {
            loadingHintView.setVisibility(View.VISIBLE);
            loadingHintView.setText(message);
        } else {
            loadingHintView.setVisibility(View.GONE);
        }

        // An empty title skips setTitle, so any title from an earlier show stays.
        if (!TextUtils.isEmpty(title)) {
            loadingDialog.setTitle(title);
        }
        loadingDialog.show();
    }

    @Override public void showLoading(String title, String message, boolean cancelable) {
        // With no live activity or no network, the call neither shows nor counts.
        if (!isAlive() || !NetworkUtils.isNetworkConnected()) return;
        loadingCount++;
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loading_dialog);
        }

        // A non-empty message selects pop_loading_old_layout and an empty one selects
        // pop_loading_layout. Resetting the content view replaces the hint view, so it is looked
        // up again just below.
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setContentView(R.layout.pop_loading_old_layout);
        } else {

            loadingDialog.setContentView(R.layout.pop_loading_layout);
        }

        loadingHintView = (TextView) loadingDialog.findViewById(R.id.hint_loading_tv);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                // A user cancel drops every outstanding count to 0, so the next show starts a
                // fresh count.
                loadingCount = 0;
                onLoadingCancelled(dialog);
            }
        });
        loadingDialog.setCancelable(cancelable);
        if (!TextUtils.isEmpty(message)) {
            loadingHintView.setVisibility(View.VISIBLE);
            loadingHintView.setText(message);
        } else {
            loadingHintView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            loadingDialog.setTitle(title);
        }
        loadingDialog.show();
    }
    public void onLoadingCancelled(DialogInterface dialog) {
    }

    /**
     * The count never goes below 0, and at 0 each call dismisses again.
     */
    @Override public void dismissLoading() {
        if (!isAlive()) return;
        if (loadingDialog != null) {
            if (loadingCount > 0) loadingCount--;
            if (loadingCount <= 0) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Subscribers reacting to 2 still read isActive as false, because active is set after the
        // emit.
        lifecycleSubject.onNext(2);
        active = true;
    }

    @Override protected void onPause() {
        // Cleared before 3 is emitted, so subscribers to the pause event already read isActive as
        // false.
        active = false;
        lifecycleSubject.onNext(3);
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Destroy is emitted before the dialog is closed and the activity is popped, so
        // subscribers still run while it is in ActivityStack.
        lifecycleSubject.onNext(5);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityStack.getInstance().pop(this);
        super.onDestroy();
    }

    @Override public BehaviorSubject<Integer> lifecycleEvents() {
        return lifecycleSubject;
    }

    @Override public boolean isActive() {
        return active;
    }

    @Override public void onStart(){
        super.onStart();
    }

    @Override public void onStop(){
        super.onStop();
    }
    /**
     * One flag drives up-arrow, home icon and title display together, so with left false the
     * toolbar title is hidden too.
     */
    protected void setupToolbar(Toolbar toolbar, String title, boolean left) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(left);
            actionBar.setDisplayShowHomeEnabled(left);
            actionBar.setDisplayShowTitleEnabled(left);
        }

        // Hides the keyboard before finish so the keyboard does not stay open after the screen
        // closes.
        toolbar.setNavigationOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            finish();
        });
    }

    public void gIOignoreView(final View view) {
        if (BaseApplication.getInstance().debug) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context resolves resources in the saved locale from the activity's first
        // resource lookup.
        super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
    }


}
