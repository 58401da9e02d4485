/*
 * Reads an integer bind type from the launching intent's "bind_type" extra, defaulting to 0,
 * stores it and hands it to the view once, when the presenter is attached.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class BindTypePresenter extends ActivityPresenter<BindTypePresenter.BindTypeView>{

    private int bindType;

    @Override
    public void attach(BaseCoreActivity context, BindTypeView view) {
        super.attach(context, view);
        Intent intent = getActivity().getIntent();
        // With no intent nothing is read, so bindType stays 0 and showBindType is never called.
        if(intent != null) {
            bindType = intent.getIntExtra("bind_type", 0);
            getView().showBindType(bindType);
        }
    }

    public interface BindTypeView extends HuobiView {
        void showBindType(int bindType);
    }
}
