/*
 * Exercises the MVP base classes with small test subclasses whose hooks record what the base
 * classes hand them. An activity test checks that the presenter is attached to the activity, that
 * it sees its activity by onStart, that it gets onDestroy, and that viewFinder resolves ids in the
 * layout set by setupViews. A fragment test checks that the base fragment exposes the view made by
 * createContentView and attaches its own presenter. The custom application initialises ARouter on
 * top of BaseApplication.
 */
package com.renbetec.baselib.mvp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.R;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.core.BaseCoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseMVPActivityTest.App.class)
public class BaseMVPActivityTest {

    public static class App extends BaseApplication {
        @Override public void onCreate() {
            super.onCreate();
            ARouter.init(this);
        }
    }

    /**
     * Records what the base activity passes in: the view right after attach, whether getActivity()
     * is already set when onStart runs, and whether onDestroy was called.
     */
    public static class Presenter extends ActivityPresenter<MvpView> {
        MvpView attached;
        boolean started, destroyed;

        @Override public void attach(BaseCoreActivity activity, MvpView view) {
            super.attach(activity, view);
            attached = getView();
        }

        @Override public void onStart() {
            started = getActivity() != null;
        }

        @Override public void onDestroy() {
            destroyed = true;
        }
    }

    public static class ListActivity extends BaseMVPActivity<Presenter, MvpView> implements MvpView {
        /**
         * The theme is set before super.onCreate, so the base class's setup, which ends in
         * setupViews, inflates with the app theme.
         */
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override protected Presenter createPresenter() {
            return new Presenter();
        }

        /**
         * The base activity calls this hook to set the layout; the test expects viewFinder to find
         * hint_loading_tv in it.
         */
        @Override protected void setupViews() {
            setContentView(R.layout.pop_loading_layout);
        }

        /**
         * The MvpView callbacks are left empty because no test here drives them.
         */
        @Override public void dismissLoading() {
        }


        @Override public void showAlert(String title, String content) {
        }
    }

    public static class PagePresenter extends FragmentPresenter<MvpView> {
        /**
         * Set from getView() inside attach; the fragment test expects it to be the fragment
         * itself.
         */
        MvpView ready;

        @Override public void attach(BaseCoreActivity activity, MvpView view) {
            super.attach(activity, view);
            ready = getView();
        }
    }

    public static class Page extends BaseMVPFragment<PagePresenter, MvpView> implements MvpView {
        View content;

        @Override protected PagePresenter createPresenter() {
            return new PagePresenter();
        }

        /**
         * Keeps the inflated view in content so the test can compare it with what the base
         * fragment returns from getContentView.
         */
        @Override protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return content = inflater.inflate(R.layout.pop_loading_old_layout, container, false);
        }

        @Override public void dismissLoading() {
        }

        @Override public void showAlert(String title, String content) {
        }
    }

    @Test
    public void fragmentContentAndPresenterComeFromItsHooks() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        Page page = new Page();
        // commitNow runs the fragment through its lifecycle at once, so its presenter and content
        // view exist when the asserts run.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        assertSame(page.content, page.getContentView());
        assertSame(page, page.getPresenter().ready);
        assertSame(page.viewFinder.findView(R.id.hint_loading_tv), page.content.findViewById(R.id.hint_loading_tv));
    }

    @Test
    public void presenterIsAttachedAndItsLifecycleHooksRun() {
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        ListActivity activity = controller.get();
        Presenter presenter = activity.getPresenter();

        assertSame(activity, presenter.attached);
        assertTrue(presenter.started);
        assertSame(activity.viewFinder.findView(R.id.hint_loading_tv), activity.findViewById(R.id.hint_loading_tv));

        // The activity goes down through pause and stop before destroy, in the order Android uses,
        // and only then is onDestroy expected to have reached the presenter.
        controller.pause().stop().destroy();
        assertTrue(presenter.destroyed);
    }
}
