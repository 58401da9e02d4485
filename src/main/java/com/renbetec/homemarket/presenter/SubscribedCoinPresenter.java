/*
 * Fills the market list from a live price stream. When the screen becomes visible, the favourites
 * list first reloads its favourite pairs; other lists use the argument symbol ids. It then
 * subscribes to MarketDataModel prices. On each emission, buildItems makes one entry per wanted
 * symbol, plus placeholders for symbols that got no price, sorts them and stores them back in
 * MarketDataModel. A base refresh then copies them into the adapter list. lastPrices carries each
 * symbol's previous price across emissions for trend marks, and priceSubscriber holds the live
 * subscription, which is cancelled when the screen is hidden or its view destroyed.
 */
package com.renbetec.homemarket.presenter;

import android.text.TextUtils;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.homemarket.event.EditVisibilityEvent;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.MarketItemWrapper;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.homemarket.helper.MarketListHelper;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.homemarket.ui.HomeMarketFragment;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class SubscribedCoinPresenter extends BaseCoinPresenter {

  /**
   * Insertion-ordered, so index positions follow the order of the ids; rebuilt from symbolIds on
   * every emission.
   */
  private Set<String> symbolSet;
  /**
   * Last price string seen per symbol; comparePrice reads and overwrites it.
   */
  private Map<String, String> lastPrices = new HashMap<>();
  /**
   * Position of each symbol in symbolSet, used as the weight that orders the favourites list.
   */
  private Map<String, Integer> symbolIndexes = new HashMap<>();
  private Map<String, TradeType> symbolTradeTypes = new HashMap<>();
  /**
   * Holds the current price subscription; subscribePrices replaces it, and it is cancelled when
   * hidden or when the view is destroyed.
   */
  private Subscriber priceSubscriber;

  @Override public void attach(BaseCoreActivity activity, CoinView view) {
    super.attach(activity, view);

    symbolSet = new LinkedHashSet<>(Arrays.asList(getSymbolIds()));
    // Loading stays shown until the first price emission or an error switches the view state.
    getView().showLoading();
  }

  // Returns 1 when the price went up, 2 when it went down, 3 when unchanged or unparsable.
  private int comparePrice(String symbol, String price) {
    int trend = 3;
    try {
      float oldPrice = 0;
      // A missing or empty previous price counts as 0, so a first real price above 0 reports 1;
      // for example, nothing stored followed by "1.5" gives 1.
      if (!TextUtils.isEmpty(lastPrices.get(symbol))) {
        oldPrice = Float.valueOf(lastPrices.get(symbol));
      }
      float newPriceValue = 0;
      if (!TextUtils.isEmpty(price)) {
        newPriceValue = Float.valueOf(price);
      }
      // Stored only after both strings parse, so a malformed price leaves the previous value in
      // place; an empty price is stored, so the next comparison starts from 0.
      lastPrices.put(symbol, price);
      if (newPriceValue > oldPrice) {
        trend = 1;
      } else if (newPriceValue < oldPrice) {
        trend = 2;
      } else {
        trend = 3;
      }
    } catch (NumberFormatException e) {
      Logger.logException(e);
      trend = 3;
    }
    return trend;
  }

  @Override public void onDelayedVisible(boolean visible) {
    super.onDelayedVisible(visible);
    // Becoming visible reloads and resubscribes; becoming hidden cancels the price stream so the
    // list stops updating.
    if (visible) {
      loadData();
    } else {
      if (priceSubscriber != null) {
        priceSubscriber.unsubscribe();
      }
    }
  }

  private void subscribePrices() {
    // Cancels any earlier subscription before creating the next one.
    if (priceSubscriber != null) {
      priceSubscriber.unsubscribe();
    }
    priceSubscriber = createPriceSubscriber();
    // The subscription starts 50 ms later; the lambda reads the priceSubscriber field when it
    // runs, not when it is posted.
    MainThreadHandler.getInstance().postDelayed(
        () -> MarketDataModel.getInstance()
            .getPrices()
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
            .subscribe(priceSubscriber), 50);
  }

  @Override
  public void loadData() {
    // Favourites mode refreshes the favourite pairs, then reads the cached list rather than the
    // response, and posts EditVisibilityEvent(true) only when that list is non-empty.
    if (collection) {
      FavoriteTradingPairs.loadFavorites(false, getActivity())
          .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
          .subscribe(new CallbackSubscriber<List<String>>() {
            @Override
            public void onNext(List<String> favoriteTradingPairsResp) {
              super.onNext(favoriteTradingPairsResp);

              List<String> resultsValue = FavoriteTradingPairs.getCachedPairs();
              if (resultsValue != null && resultsValue.size() > 0) {
                symbolIds = resultsValue.toArray(new String[resultsValue.size()]);
                EventBus.getDefault().post(new EditVisibilityEvent(true));
              } else {
                // No favourites: buildItems then ends up with an empty symbol set, so the model
                // gets no items and the empty view is shown.
                symbolIds = null;
                EventBus.getDefault().post(new EditVisibilityEvent(false));
              }

              subscribePrices();
            }

            @Override
            public void handleApiError(APIStatusErrorException errorException) {
              getView().showError();
            }

            @Override
            public void handleError(Throwable e) {
              getView().showError();
            }
          });
    } else {
      // Other lists go straight to prices and post EditVisibilityEvent(false).
      subscribePrices();
      EventBus.getDefault().post(new EditVisibilityEvent(false));
    }
  }

  private Subscriber<List<SymbolPrice>> createPriceSubscriber() {
    return new CallbackSubscriber<List<SymbolPrice>>() {
      @Override public void onStart() {
        super.onStart();
      }

      @Override public void onNext(List<SymbolPrice> result) {
        super.onNext(result);

        // Ignores emissions that arrive after the view has died or the subscription was cancelled.
        if (getView().isAlive() && !isUnsubscribed()) {
          buildItems(result);

          if (tradeType == TradeType.PRO) {
            if (!collection) {
              refreshProItems();
            } else {
              refreshCollectionItems();
            }
          } else {
            refreshDefaultItems();
          }

          notifyAdapterChanged();
          // The empty view is used only for the favourites list; other lists show content even
          // when they have no items.
          if (MarketDataModel.getInstance().getItems().isEmpty() && collection) {
            getView().showEmpty();
          } else {
            getView().showContent();
          }
        }
      }

      @Override public void handleApiError(APIStatusErrorException errorException) {
        getView().showError();
      }

      @Override public void handleError(Throwable throwable) {
        getView().showError();
      }

      @Override public void onAfter() {
        super.onAfter();
      }
    };
  }

  private void buildItems(List<SymbolPrice> result) {
    List<MarketItemWrapper> items = new ArrayList<>();
    Map<String, SymbolPrice> cachedTickerPriceMap = CurrencyPricing.getCachedSymbolPrices();
    Set<String> subscribedList = new HashSet<>();

    // symbolIds is re-read on every emission: from the fragment arguments for ordinary lists, or
    // from the cached favourites otherwise; a null favourites cache keeps the previous ids.
    if (!collection) {
      symbolIds = getFragment().getArguments().getStringArray("config_home_symbolid");
    } else {
      List<String> resultsValue = FavoriteTradingPairs.getCachedPairs();
      if (resultsValue != null) {
        symbolIds = resultsValue.toArray(new String[resultsValue.size()]);
      }
    }

    // A null id array empties the set, so no entries are built.
    if (getSymbolIds() != null) {
      symbolSet.clear();
      symbolSet.addAll(Arrays.asList(getSymbolIds()));
      buildSymbolIndex(symbolSet);
    } else {
      symbolSet.clear();
    }

    int count = symbolSet.size();
    if (count > 0) {
      for (SymbolPrice item : result) {

        // Every received price updates the shared price cache, including symbols this list does
        // not show.
        cachedTickerPriceMap.put(item.getSymbol(), item);

        if (symbolSet.contains(item.getSymbol())) {

          SymbolInfo si = SymbolHelper.getSymbolInfoAny(item.getSymbol());
          // Country-disabled symbols are dropped from both passes; the placeholder loop checks the
          // same flag.
          if (si != null && si.isCountryDisabled()) {
            continue;
          }
          // Recorded before the currency check below, so a favourite dropped for a missing
          // currency also gets no placeholder.
          subscribedList.add(item.getSymbol());

          MarketItem marketItem = new MarketItem();
          String base_currency = SymbolHelper.getBaseCurrencyAny(item.getSymbol());
          String quoted_currency = SymbolHelper.getQuoteCurrencyAny(item.getSymbol());
          String displayName = base_currency.toUpperCase(Locale.US);

          if (collection) {

            if (!TextUtils.isEmpty(base_currency) && !TextUtils.isEmpty(quoted_currency)) {
              // Weight is looked up by base and quote currency concatenated; a missing key gives
              // weight 0, which sorts first in ascending favourites order.
              if (symbolIndexes.get(base_currency + quoted_currency) != null) {
                marketItem.setWeight(symbolIndexes.get(base_currency + quoted_currency));
              } else {
                marketItem.setWeight(0);
              }
              // Favourites can mix trade types, so the type comes from the symbol itself rather
              // than from this list's tradeType.
              marketItem.setState(SymbolHelper.getSymbolOf(item.getSymbol(),
                  TradeType.from(item.getSymbol())));
              marketItem.setTradeType(TradeType.from(item.getSymbol()));
            } else {
              continue;
            }
          } else {
            marketItem.setState(SymbolHelper.getSymbolOf(item.getSymbol(), tradeType));
            marketItem.setTradeType(tradeType);
          }
          marketItem.setDisplayName(displayName);
          // The trend compares this close price with the last price seen for the same symbol.
          marketItem.setTrend(comparePrice(item.getSymbol(), String.valueOf(item.getClose())));
          marketItem.setSymbolPrice(item);
          marketItem.setCollection(collection);
          marketItem.setFavorite(FavoriteTradingPairs.isFavorite(item.getSymbol()));

          MarketItemWrapper wrapper = new MarketItemWrapper();
          wrapper.setItem(marketItem);

          items.add(wrapper);
        }
      }

      // Second pass adds a placeholder for each wanted id that got no price in this emission, so
      // it still appears with an empty price.
      int total = symbolSet.size();
      String[] symbolIds = getSymbolIds();
      for (int i = 0; i < total; i++) {
        if (!subscribedList.contains(symbolIds[i])) {

          // Ids containing either of these markers get no placeholder.
          if (symbolIds[i].contains("bt1") || symbolIds[i].contains("bt2")) {
            continue;
          }

          MarketItem marketItem = new MarketItem();
          SymbolPrice item = new SymbolPrice();
          item.setSymbol(symbolIds[i]);
          SymbolInfo si = SymbolHelper.getSymbolInfoAny(item.getSymbol());
          if (si != null && si.isCountryDisabled()) {
            continue;
          }
          String base_currency = SymbolHelper.getBaseCurrencyAny(item.getSymbol());
          String quoted_currency = SymbolHelper.getQuoteCurrencyAny(item.getSymbol());
          base_currency = base_currency.toUpperCase(Locale.US);
          if (collection) {
            // Favourites placeholders show the pair, so base abc and quote xyz become ABC/XYZ;
            // other lists show only the uppercased base.
            base_currency = base_currency + "/" + quoted_currency;
            base_currency = base_currency.toUpperCase(Locale.US);
            marketItem.setState(SymbolHelper.getSymbolOf(item.getSymbol(),
                TradeType.from(item.getSymbol())));
            marketItem.setTradeType(TradeType.from(item.getSymbol()));
          } else {
            marketItem.setState(SymbolHelper.getSymbolOf(item.getSymbol(), tradeType));
            marketItem.setTradeType(tradeType);
          }
          marketItem.setDisplayName(base_currency);
          // An empty price compares as 0, so a symbol that last had a positive price is marked
          // down (2) and its stored price becomes empty.
          marketItem.setTrend(comparePrice(item.getSymbol(), ""));
          marketItem.setSymbolPrice(item);
          marketItem.setFavorite(FavoriteTradingPairs.isFavorite(item.getSymbol()));
          marketItem.setCollection(collection);

          MarketItemWrapper wrapper = new MarketItemWrapper();
          wrapper.setItem(marketItem);

          items.add(wrapper);
        }
      }
    }

    //开始排序 Start sorting
    if (!collection) {
      // Ordinary lists sort descending by the configured weight of each display name; a weight
      // that fails to parse leaves 0 in its place.
      Collections.sort(items, (o1, o2) -> {
        Integer i1 = 0, i2 = 0;
        try {
          i2 = Integer.valueOf(SymbolHelper.getSymbolWeight(o2.getDisplayName(), tradeType));
          i1 = Integer.valueOf(SymbolHelper.getSymbolWeight(o1.getDisplayName(), tradeType));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        return i2.compareTo(i1);
      });
    } else {
      // Favourites sort ascending by the weight set above, which is the symbol's position among
      // the favourite ids.
      Collections.sort(items, (o1, o2) -> {
        Integer i1 = 0, i2 = 0;
        try {
          i2 = o2.getWeight();
          i1 = o1.getWeight();
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        return i1.compareTo(i2);
      });
    }

    //获取主界面tab缓存的 Field&Sort to sort items
    String field =
        ((HomeMarketFragment) getFragment().getParentFragment()).getCurrentType();
    // The parent fragment must be a HomeMarketFragment. Its current tab field and sort are applied
    // last, and favourites skip this step for sort_normal so they keep their favourite order.
    String sort = ((HomeMarketFragment) getFragment().getParentFragment()).getCurrentSort();
    if (!collection) {
      MarketListHelper.sort(items, field, sort, tradeType);
    } else {
      if (!sort.equals("sort_normal")) {
        MarketListHelper.sort(items, field, sort, tradeType);
      }
    }

    // Publishes the result; the subscriber then copies the model's items into the adapter list.
    MarketDataModel.getInstance().setItems(items);
  }

  private void buildSymbolIndex(Set<String> symbols) {
    // For example, ids a, b, c map to 0, 1, 2; the set has already removed duplicates.
    symbolIndexes.clear();
    int index = 0;
    for (String symbol : symbols) {
      symbolIndexes.put(symbol, index);
      index++;
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Stops price updates once the view is gone, since onNext works with the view.
    if (this.priceSubscriber != null) {
      this.priceSubscriber.unsubscribe();
    }
  }

  public void sortItems(String field, String sort) {
    // validate
    if (items == null || items.size() == 0) {
      return;
    }

    List<MarketItemWrapper> wrappedItems = new ArrayList<>();
    for (ViewHandlerNamed item : items) {
      // Only MarketItem entries are carried over; any other view handlers are left out of the
      // model's new list.
      if (item instanceof MarketItem) {
        MarketItemWrapper wrapper = new MarketItemWrapper();
        wrapper.setItem((MarketItem) item);
        wrappedItems.add(wrapper);
      }
    }
    MarketListHelper.sort(wrappedItems, field, sort, tradeType, false);

    MarketDataModel.getInstance().setItems(wrappedItems);
    // Copies the sorted model back into the adapter list and tells the view; the adapter
    // notification that follows is skipped while the list is scrolling.
    reloadItems();

    notifyAdapterChanged();
  }

  protected void reloadItems() {
    // Same copy as the base refresh methods, plus the view's onDataUpdated callback.
    List<MarketItem> items1 = MarketDataModel.getInstance().getItems();
    items.clear();
    items.addAll(items1);
    notifyDataUpdated();
  }

  private void notifyDataUpdated() {
    getView().onDataUpdated();
  }
}
