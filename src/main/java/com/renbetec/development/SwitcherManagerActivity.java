/*
 * Builds the developer switcher page. After the toolbar is set up, it finds every public method of
 * the runtime class that carries @SwitcherEntry and invokes each one on this activity with no
 * arguments, so each such method can add its own switch to switcherContainer. The order in which
 * they run is the order getMethods returns, which Java does not define.
 */
package com.renbetec.development;

import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;

import java.lang.reflect.Method;

/**
 * <p>
 * 开发者开关管理界面
 * 产品，开发同学，建议在这里加一个新的开关，然后在方法上加上注解@SwitcherEntry
 */
public class SwitcherManagerActivity extends EmptyMVPActivity {

    private LinearLayout switcherContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switcher_manager_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        Toolbar toolbar = findViewById(R.id.toolbar);

        setupToolbar(toolbar, getResources().getString(R.string.develop_switcher_all), true);

        switcherContainer = findViewById(R.id.switcherLayout);

        // 调用所有带有@SwitcherEntry注解的方法
        Method[] methodList = getClass().getMethods();
        if (methodList == null) {
            return;
        }
        // getMethods lists public methods only, inherited ones included, so a private or protected
        // annotated method is never called.
        for (Method method : methodList) {
            if (method.getAnnotation(SwitcherEntry.class) != null) {
                try {
                    // An annotated method that takes parameters throws IllegalArgumentException
                    // here. That exception, and any exception thrown by the method itself, is
                    // caught and ignored, and the loop goes on.
                    method.invoke(this);
                } catch (Exception ex) {

                }
            }
        }
    }

}
