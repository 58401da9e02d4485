/*
 * Holds the steps every welcome screen shares. On open it records in preferences that the welcome
 * was shown and reads whether to simply return. It then builds the pager from the subclass's hint
 * view and page list. When the final button is tapped, it either opens the main page or just
 * closes.
 */
package com.renbetec.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.pager.PagerListAdapter;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.view.rollviewpager.RollPagerView;
import com.renbetec.view.rollviewpager.hintview.HintView;
import com.renbetec.welcome.handler.WelcomeItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAppWelcomeActivity extends EmptyMVPActivity implements WelcomeItem.OnExperienceClickListener {

    /**
     * Filled by fillWelcomeItems before the adapter is built on this same list.
     */
    protected final List<ViewHandlerNamed> welcomeItems = new ArrayList<>();
    protected RollPagerView viewPager;
    /**
     * Read from the "will_return" extra, and true when the extra is absent.
     */
    private boolean willReturn;

    protected abstract HintView createHintView();

    protected abstract void fillWelcomeItems(List<ViewHandlerNamed> welcomeItems);

    @Override
    protected void initViews() {
        super.initViews();

        // Written as soon as the screen is built, before the user sees any page.
        PrefUtil.putBoolean("user_config", "sp_key_old_welcome_is_shown20001", true);

        willReturn = getIntent().getBooleanExtra("will_return", true);

        viewPager = (RollPagerView)viewFinder.findView(R.id.welcome_viewPager);
        viewPager.setHintView(createHintView());

        fillWelcomeItems(welcomeItems);

        viewPager.setAdapter(new PagerListAdapter<>(welcomeItems));
    }

    @Override
    public void onExperienceClick() {
        // When the caller will not be returned to, app_exit is reset to 0 and the "/main/page"
        // route opens. finish() runs in both cases.
        if (!willReturn) {
            PrefUtil.putInt("user_config", "app_exit", 0);
            ARouter.getInstance().build("/main/page").navigation(this);
        }

        finish();
    }
}
