/*
 * Presenter for a view that declares no methods of its own; attaching only runs the
 * ActivityPresenter setup, so it adds nothing beyond the base class.
 */
package com.renbetec.invite.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class InviteDefaultPresenter extends ActivityPresenter<InviteDefaultPresenter.DefaultView> {

  @Override
  public void attach(BaseCoreActivity activity, DefaultView view) {
    super.attach(activity, view);
  }

  public interface DefaultView extends HuobiView {

  }
}
