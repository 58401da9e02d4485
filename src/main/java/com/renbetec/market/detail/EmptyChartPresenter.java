/*
 * Presenter with no behavior of its own; its view contract only inherits the loading-view methods.
 */
package com.renbetec.market.detail;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.LoadingView;

public class EmptyChartPresenter extends BaseFragmentPresenter<EmptyChartPresenter.EmptyChartView> {

    public interface EmptyChartView extends LoadingView {

    }
}
