/*
 * Drives a market coin list. On attach it reads symbol ids, a favourites flag and a trade type
 * from the fragment arguments. It then builds one adapter over the shared items list, chosen by
 * that type and flag, and binds it to the view's RecyclerView. Subclasses fill MarketDataModel,
 * call a refresh method to copy the model's items into that list, and then call
 * notifyAdapterChanged. When the arguments are present it also registers on EventBus so token
 * errors reach tokenError.
 */
package com.renbetec.homemarket.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.adapter.recyclerview.StableLinearLayoutManager;
import com.renbetec.baselib.constants.ActionConstants;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.homemarket.adapter.MarketSorter;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCoinPresenter extends BaseFragmentPresenter<BaseCoinPresenter.CoinView> {

  /**
   * True for the favourites list; with a PRO trade type it selects the collection adapter instead
   * of the sorter.
   */
  protected boolean collection;
  protected TradeType tradeType;
  /**
   * Backing list shared with whichever adapter attach creates; refresh methods replace its
   * contents in place, so the adapter keeps seeing the same list. Stays null when attach finds no
   * symbol id argument.
   */
  protected List<ViewHandlerNamed> items;
  protected String[] symbolIds;
  /**
   * Only one of these three adapters is created, chosen by tradeType and collection; the others
   * stay null, so every later use must branch the same way.
   */
  private EasyAdapter<ViewHandlerNamed> defaultAdapter;
  private EasyAdapter<ViewHandlerNamed> collectionAdapter;
  private MarketSorter<ViewHandlerNamed> proAdapter;
  private int scrollState = RecyclerView.SCROLL_STATE_IDLE;


  public String[] getSymbolIds() {
    return symbolIds;
  }

  @Override public void attach(BaseCoreActivity activity, CoinView view) {
    super.attach(activity, view);
    Bundle arguments = getFragment().getArguments();
    // Without the symbol id key nothing is set up: no adapter, no EventBus registration, and items
    // stays null.
    if (arguments != null && arguments.containsKey("config_home_symbolid")) {
      symbolIds = arguments.getStringArray("config_home_symbolid");
      collection = arguments.getBoolean("config_home_market_collection");
      tradeType = (TradeType) arguments.getSerializable("market_tradetype");
      EventBus.getDefault().register(this);
      items = new ArrayList<>();
      if (tradeType == TradeType.PRO) {
        if (!collection) {
          proAdapter = new MarketSorter<>(items);
        } else {
          collectionAdapter = new EasyAdapter<>(items);
        }
      } else {
        defaultAdapter = new EasyAdapter<>(items);
      }
      // Seeds the list from whatever the model already holds; the adapter sees these items because
      // it wraps this same list.
      items.addAll(MarketDataModel.getInstance().getItems());
      setupRecyclerView();
    }
  }

  /**
   * Each branch binds its adapter, adds a divider decoration sized 10 dp and 5 dp, and sets a
   * vertical, non-reversed layout manager; only the adapter differs between branches.
   */
  private void setupRecyclerView() {
    if (tradeType == TradeType.PRO) {
      if (!collection) {
        getView().getRecyclerView().setAdapter(proAdapter);
        getView().getRecyclerView()
            .addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
                ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
                ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(5.0f), true));
        getView().getRecyclerView()
            .setLayoutManager(new StableLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      } else {
        getView().getRecyclerView().setAdapter(collectionAdapter);
        getView().getRecyclerView()
            .addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
                ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
                ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(5.0f), true));
        getView().getRecyclerView()
            .setLayoutManager(new StableLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      }
    } else {
      getView().getRecyclerView().setAdapter(defaultAdapter);
      getView().getRecyclerView()
          .addItemDecoration(new CommonVerticalDividerItemDecoration(
              ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
              ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
              ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(5.0f), true));
      getView().getRecyclerView()
          .setLayoutManager(new StableLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Replaces the shared list's contents with the model's current items without notifying the
   * adapter, so callers follow with notifyAdapterChanged.
   */
  protected void refreshDefaultItems() {
    List<MarketItem> items1 = MarketDataModel.getInstance().getItems();
    items.clear();
    items.addAll(items1);
  }

  /**
   * Same copy as refreshDefaultItems; subclasses call the one that matches tradeType and
   * collection.
   */
  protected void refreshCollectionItems() {
    List<MarketItem> items1 = MarketDataModel.getInstance().getItems();
    items.clear();
    items.addAll(items1);
  }

  protected void refreshProItems() {
    List<MarketItem> items1 = MarketDataModel.getInstance().getItems();
    items.clear();
    items.addAll(items1);
  }

  private boolean isListScrolling() {
    RecyclerView rv = getView().getRecyclerView();
    // A missing RecyclerView counts as state 0, which is SCROLL_STATE_IDLE, so it does not block
    // notifications.
    int scrollState = rv != null ? rv.getScrollState() : 0;
    return scrollState != RecyclerView.SCROLL_STATE_IDLE;
  }

  /**
   * Skipped entirely while the list is scrolling, so a change made mid-scroll appears only after a
   * later notify. Whichever adapter attach created is notified here.
   */
  protected void notifyAdapterChanged() {
    if (isListScrolling()) {
      Logger.debug("during scroll return");
    } else {
      if (tradeType == TradeType.PRO) {
        if (!collection) {
          proAdapter.notifyDataSetChanged();
        } else {
          collectionAdapter.notifyDataSetChanged();
        }
      } else {
        defaultAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Subclasses fetch and publish their data here; nothing in this class calls it.
   */
  abstract public void loadData();

  /**
   * Delivered on the main thread; the token-error action starts only while the view reports itself
   * active.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void tokenError(TokenErrorEvent errorEvent) {
    if (getView().isActive()) {
      getActivity().startActivity(new Intent(ActionConstants.TOKEN_ERROR_ACTION));
    }
  }

  /**
   * Contract the fragment fulfils: switches between loading, empty, error and content states,
   * exposes the list that adapters are bound to, and receives a callback after data is reloaded.
   */
  public interface CoinView extends HuobiView {
    void showLoading();

    void showEmpty();

    void showError();

    void showContent();

    RecyclerView getRecyclerView();

    void onDataUpdated();
  }
}
