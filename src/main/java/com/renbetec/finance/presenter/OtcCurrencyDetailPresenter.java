/*
 * Drives a screen for one coin's balance and its finance records. attach takes the coin's details
 * from the launching intent, shows them at once, and builds a paged loader fed by pagingCallback.
 * Every onStart reloads the record list, but the wallet is fetched again only on starts that
 * follow a stop. refreshWallet turns the wallet response into a new detail through buildDetail,
 * which combines the cached coin list and BTC prices into a status mask and estimated totals. Each
 * page request goes through transformResponse, which unwraps the service envelope or turns it into
 * an error.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.account.entity.LegalQueryData;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.network.exceptions.NullResponseException;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.finance.bean.OtcFinanceResponse;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.service.OTCService;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class OtcCurrencyDetailPresenter extends ActivityPresenter<OtcCurrencyDetailPresenter.DetailView> {

  /**
   * Page size handed to the loader; loadFirst still cuts the first page to five records.
   */
  private int pageSize = 10;
  /**
   * Number of the last page fetched successfully; loadFirst resets it to 1.
   */
  private int currentPage = 1;
  private int selectedPosition = -1;
  private PageLoader<OtcFinanceRecordItem> pager;
  private LegalDetailInfo coinDetail;

  /**
   * True from attach until the first onStop, so the first onStart shows the intent's details
   * without fetching the wallet.
   */
  private boolean needsReload;
  /**
   * Raw envelope of the latest finance response, kept before unwrapping, so it also holds
   * responses that failed.
   */
  OtcFinanceResponse lastResponse;

  /**
   * When the intent or its extra is missing, nothing is shown and coinDetail stays null, yet the
   * wallet and page requests read its coin id.
   */
  @Override public void attach(BaseCoreActivity activity, DetailView view) {
    super.attach(activity, view);
    Intent intent = getActivity().getIntent();
    if (intent != null) {
      coinDetail = (LegalDetailInfo) intent.getSerializableExtra("currency_detail_info");
    }
    if (coinDetail != null) {
      getView().showDetail(coinDetail);
    }
    // Pull-to-refresh is off, and no further page is requested while the list is short of a full
    // page; rows come from pagingCallback.
    pager = new PageLoader.Builder<OtcFinanceRecordItem>().setEnableRefresh(false).setLoadMoreWhenNotFull(false)
        .setPageSize(pageSize).setHost(view).setDataSource(pagingCallback).build();
    needsReload = true;
  }

  @Override public void onStart() {
    super.onStart();
    pager.reload();
    // the wallet is only refreshed again after the screen was stopped once
    if (!needsReload) {
      refreshWallet();
    }
  }

  @Override public void onStop() {
    super.onStop();
    this.needsReload = false;
  }

  /**
   * Fetches the wallet for the current coin id, rebuilds the detail through buildDetail and
   * delivers it via applyIoToMainWithLifecycle tied to the view; coinDetail must already be set.
   */
  public void refreshWallet() {
    ApiRequestFactory.createHadax(OTCService.class)
        .getWalletByCoinId(coinDetail.getCoinId())
        .compose(ApiRequestFactory.<LegalQueryData>otcStatusTransformer())
        .map(new Func1<LegalQueryData, LegalDetailInfo>() {
          @Override public LegalDetailInfo call(LegalQueryData legalQueryData) {
            return buildDetail(coinDetail.getCoinId(), legalQueryData);
          }
        })
        .compose(RxTransformers.<LegalDetailInfo>applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber() {
          @Override public void onNext(Object detail) {
            applyDetail((LegalDetailInfo) detail);
          }

          // Passes the detail to the base subscriber first, then replaces coinDetail so later
          // requests and the view use the fresh values.
          public void applyDetail(LegalDetailInfo detail) {
            super.onNext(detail);
            coinDetail = detail;
            getView().showDetail(coinDetail);
          }
        });
  }

  /**
   * Returns a bare detail with no fields set when id is Integer.MIN_VALUE or there is no wallet.
   */
  private LegalDetailInfo buildDetail(int id, LegalQueryData wallet) {
    LegalDetailInfo ret = new LegalDetailInfo();
    if (id == Integer.MIN_VALUE || wallet == null) {
      return ret;
    }
    List<MarketCoin.Coin> coins = CoinCache.getCoins();
    Map<Integer, String> prises = new HashMap<>();
    // BTC price of each coin keyed by coin id; each price is also formatted as an estimated
    // amount, which feeds the legal-currency total below.
    Map<Integer, BigDecimal>
        coinPrises = AccountBalanceRepository.getInstance().getCoinPrices("btc");
    // Null entries or null prices are skipped, so those coins get no formatted text and end up
    // with a legal price of 0.
    for (Map.Entry<Integer, BigDecimal> pair : coinPrises.entrySet()) {
      if (pair == null || pair.getValue() == null) {
        continue;
      }
      String text = CurrencyPricing.formatEstimatedAmount(pair.getValue().toPlainString(),
          "btc", TradeType.PRO);
      prises.put(pair.getKey(), text);
    }
    ret.setCoinId(id);
    ret.setShow(true);
    MarketCoin.Coin matchedCoin = null;
    if (coins != null && !coins.isEmpty()) {
      for (MarketCoin.Coin coin : coins) {
        if (coin == null || coin.getCoinId() != id) continue;
        matchedCoin = coin;
        break;
      }
    }
    // Bit mask of disabled actions, 1 trade, 2 transfer, 4 recharge: a coin that trades but can be
    // neither recharged nor transferred gives 2|4 = 6, and a coin missing from the cache gets all
    // three bits, 7.
    int stat = 0;
    if (matchedCoin != null) {
      if (!matchedCoin.isRecharge()) stat |= 4; // recharge
      if (!matchedCoin.isTrade()) stat |= 1; // trade
      if (!matchedCoin.isTransfer()) stat |= 2; // transfer
      // A missing short name shows as "--"; otherwise the name is lower-cased.
      ret.setCurrency(matchedCoin.getShortName() != null ? matchedCoin.getShortName().toLowerCase() : "--");
    } else {
      stat |= 7;
      ret.setCurrency("--");
    }
    ret.setStatus(stat);
    BigDecimal btcPrice = coinPrises.get(id) == null ? BigDecimal.ZERO : coinPrises.get(id);
    Double legalPrice;
    // The formatted text is parsed back into a number; a missing entry or text that is not a plain
    // number throws, and the price falls back to 0.0.
    try {
      legalPrice = Double.valueOf(prises.get(id));
    } catch (Exception e) {
      e.printStackTrace();
      legalPrice = null;
    }
    if (legalPrice == null) {
      legalPrice = 0.0;
    }

    String avail = wallet.getAvaialAble();
    ret.setAvailableAble(avail);
    String onOrders = wallet.getFrozen();
    ret.setOnOrders(onOrders);
    // Both totals are (available + frozen) times a price: with available 1.5, frozen 0.5 and a BTC
    // price of 0.02 the BTC estimate is 2.0 × 0.02 = 0.04. Null balances count as zero, while a
    // non-numeric balance string makes the BigDecimal constructor throw.
    BigDecimal total = BigDecimal.ZERO;
    BigDecimal totalC = BigDecimal.ZERO;
    BigDecimal availAmount = avail == null ?  BigDecimal.ZERO :  new BigDecimal(avail);
    BigDecimal frozenAmount = onOrders == null ? BigDecimal.ZERO : new BigDecimal(onOrders);
    BigDecimal xYs = availAmount.add(frozenAmount);
    total = total.add(xYs.multiply(btcPrice));
    totalC = totalC.add(xYs.multiply(new BigDecimal(legalPrice.doubleValue())));
    ret.setBorrow(wallet.getBorrow());
    ret.setEstimateAmountToBtc(total.toPlainString());
    ret.setEstimateAmount(CurrencyPricing.formatDecimal(totalC));

    return ret;
  }

  private Observable<OtcFinanceResponse<List<OtcFinanceRecordItem>>> requestFinances(Map<String, Object> args) {
    return ApiRequestFactory.createHadax(OTCService.class).queryFinances(args);
  }

  /**
   * Restarts paging from the first page.
   */
  public void refreshList() {
    pager.reload();
  }

  private PageLoader.DataSource<OtcFinanceRecordItem> pagingCallback =
      new PageLoader.DataSource<OtcFinanceRecordItem>() {
        // Always asks for page 1, keeps at most the first five records and stores the last one as
        // the anchor; an empty page leaves the loader's last items and anchor as they were.
        @Override public Observable<List<OtcFinanceRecordItem>> loadFirst() {
          currentPage = 1;
          Map<String, Object> params = RequestParams.create()
              .put("coinId", Integer.valueOf(coinDetail.getCoinId()))
              .put("currPage", Integer.valueOf(currentPage))
              .getParams();
          return requestFinances(params).doOnNext(new Action1<OtcFinanceResponse<List<OtcFinanceRecordItem>>>() {
            @Override public void call(OtcFinanceResponse<List<OtcFinanceRecordItem>> response) {
              lastResponse = response;
            }
          }).compose(this.<List<OtcFinanceRecordItem>>transformResponse())
              .map(new Func1<List<OtcFinanceRecordItem>, List<OtcFinanceRecordItem>>() {
                @Override public List<OtcFinanceRecordItem> call(List<OtcFinanceRecordItem> records) {
                  if (records != null && records.size() > 5) {
                    records = records.subList(0, 5);
                  }
                  return records;
                }
              }).doOnNext(new Action1<List<OtcFinanceRecordItem>>() {
                @Override public void call(List<OtcFinanceRecordItem> records) {
                  if (records != null && !records.isEmpty()) {
                    pager.setLastItems(records);
                    pager.setAnchor(records.get(records.size() - 1));
                  }
                }
              });
        }

    // Emits the envelope's data and completes when isSuccess is true; a null envelope becomes
    // NullResponseException and a failed one APIStatusErrorException with its code and message, so
    // the doOnNext steps after it run only for successful pages.
    public <T> Observable.Transformer<OtcFinanceResponse<T>, T> transformResponse() {
      return new Observable.Transformer<OtcFinanceResponse<T>, T>() {
        @Override public Observable<T> call(Observable<OtcFinanceResponse<T>> observable) {
          return observable.flatMap(new Func1<OtcFinanceResponse<T>, Observable<T>>() {
            @Override public Observable<T> call(final OtcFinanceResponse<T> response) {
              return Observable.create(new Observable.OnSubscribe<T>() {
                @Override public void call(Subscriber<? super T> subscriber) {
                  subscriber.onStart();
                  if (response == null) {
                    subscriber.onError(new NullResponseException());
                  } else if (response.isSuccess()) {
                    subscriber.onNext(response.getData());
                    subscriber.onCompleted();
                  } else {
                    subscriber.onError(
                        new APIStatusErrorException(response.getErrCode(), response.getErrMsg()));
                  }
                }
              });
            }
          });
        }
      };
    }

        // Requests the page after currentPage; an empty result clears the loader's last items
        // instead of moving the anchor.
        @Override
        public Observable<List<OtcFinanceRecordItem>> loadNext(OtcFinanceRecordItem lastItem) {
          final int nextPage = currentPage + 1;
          Map<String, Object> params = RequestParams.create()
              .put("coinId", Integer.valueOf(coinDetail.getCoinId()))
              .put("currPage", Integer.valueOf(nextPage))
              .getParams();
          return requestFinances(params).doOnNext(new Action1<OtcFinanceResponse<List<OtcFinanceRecordItem>>>() {
            @Override public void call(OtcFinanceResponse<List<OtcFinanceRecordItem>> response) {
              lastResponse = response;
            }
          }).compose(this.<List<OtcFinanceRecordItem>>transformResponse())
              .doOnNext(new Action1<List<OtcFinanceRecordItem>>() {
                @Override public void call(List<OtcFinanceRecordItem> records) {
                  // Advanced here rather than before the request, so only a successful response
                  // moves the counter and a failed request retries the same page.
                  currentPage = nextPage;
                  if (records != null && !records.isEmpty()) {
                    pager.setLastItems(records);
                    pager.setAnchor(records.get(records.size() - 1));
                  } else {
                    pager.setLastItems((List<OtcFinanceRecordItem>) null);
                  }
                }
              });
        }

    // Keys records by creation time, so records sharing a gmtCreate value share one key.
    @Override public Func1<? super OtcFinanceRecordItem, ? extends Long> getDistinctKeySelector() {
      return new Func1<OtcFinanceRecordItem, Long>() {
        @Override public Long call(OtcFinanceRecordItem item) {
          return item.getGmtCreate();
        }
      };
    }
  };

  /**
   * Handled on the main thread: opens login, then closes this screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void onTokenError(TokenErrorEvent event) {
    LoginNavigator.getInstance().openLogin(getActivity(), null);
    getActivity().finish();
  }

  public interface DetailView extends PageLoader.PageHost {
    void showDetail(LegalDetailInfo detail);
  }
}
