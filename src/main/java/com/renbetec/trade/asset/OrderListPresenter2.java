/*
 * Keeps the order list for a trade screen. loadOrders fetches a fresh list, and loadOrdersPage
 * merges another page into the current items. Both end in setItems, which refills the shared items
 * list and notifies the EasyAdapter and an optional listener. A response is dropped if the host's
 * symbol or order type changed after the request was made. The page size is fixed at 20 and drives
 * both reachedEnd and hasMore. When logged out, or when a load fails or returns nothing, the list
 * shows a single SymbolItem placeholder.
 */
package com.renbetec.trade.asset;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.order.data.OrderDataManager;
import com.renbetec.trade.bean.SymbolItem;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.ui.TradeView;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderListPresenter2 {

	public interface OrderListHost {

		String getSymbol();

		int getOrderType();

		TradeView getListView();
	}

	public interface OnItemsChangedListener {
		void onItemsChanged();
	}

	private boolean loading = false;
	private boolean reachedEnd;
	private boolean hasMore;
	/**
	 * Backing list for the adapter; it is mutated in place and never replaced, so the adapter
	 * always sees the current contents.
	 */
	private List<ViewHandlerNamed> items;
	private EasyAdapter<ViewHandlerNamed> adapter;
	private OnItemsChangedListener listener;
	private TradeType tradeType;
	private OrderListHost owner;

	/**
	 * Runs on each raw result before it reaches the list, so reachedEnd describes only the last
	 * response. A 13-item response sets it to true, while a 20-item response leaves it false.
	 */
	private Action1<List<? extends ViewHandlerNamed>> onListLoaded = new Action1<List<? extends ViewHandlerNamed>>() {

		@Override
		public void call(List<? extends ViewHandlerNamed> t) {
			updateReachedEnd(t);
		}

		protected void updateReachedEnd(List<? extends ViewHandlerNamed> t) {
			reachedEnd = 20 > t.size();
		}

	};

	public OrderListPresenter2(OrderListHost owner, TradeType tradeType) {
		super();
		this.owner = owner;
		this.items = new ArrayList<>();
		this.adapter = new EasyAdapter<ViewHandlerNamed>(items);
		this.tradeType = tradeType;
	}
	
	private TradeView getListView() {
		return owner.getListView();
	}

	public EasyAdapter<ViewHandlerNamed> getAdapter() {
		return adapter;
	}
	

    /**
     * Compares against the host's current symbol and order type at the moment the result arrives.
     * A response for a symbol the user has already left therefore never overwrites the list.
     */
    private boolean matchesRequest(String symbol, int orderType) {
        return owner.getSymbol().equals(symbol) && owner.getOrderType() == orderType;
    }

	/**
	 * A fresh load that replaces the whole list. When the user is not logged in it shows only the
	 * placeholder and makes no request.
	 */
	public void loadOrders(boolean offLine, final TradeType tradeType, final String symbol, final boolean isPro, final int orderType) {
		if (!AccountHelper.getInstance().isLogin()) {
			showLoadingPlaceholder(symbol, orderType);
			return;
		}
		
		Observable<List<OrderBean>> request = null;
		// Order type 1 is queried with an OrderQueryFirstPage and every other type with an
		// OrderQueryNextPage; both ask for 20 items.
		switch (orderType) {
		case 1:
			request = OrderDataManager.getInstance().queryOrders(offLine, tradeType, isPro, orderType, symbol, new OrderDataManager.OrderQueryFirstPage(20, 0, 0L, 0));
			break;

		default:
			request = OrderDataManager.getInstance().queryOrders(offLine, tradeType, isPro, orderType, symbol, new OrderDataManager.OrderQueryNextPage(20, 1, -1L));
			break;
		}
		if (request != null) {
			// A null response is filtered out. toList then emits an empty list when the source
			// completes, so setItems shows the placeholder.
			request.filter((list) -> {
						return list != null;
					}).flatMap(list -> Observable.from(list))
					.filter((item) -> {
                        // The filter ignores the item. On a mismatch every item is dropped, and the
                        // resulting list is then dropped before it is shown.
                        return matchesRequest(symbol, orderType);//只有当前标的匹配的时候才展示数据
                    }).
					toList().compose(RxTransformers.applyIoToMainWithLifecycle(getListView()))
					.filter(list -> matchesRequest(symbol, orderType)).doOnNext(onListLoaded)
					.subscribe(createObserver(symbol, orderType, true));
		}
	}
	
	/**
	 * Appends a page using the caller's query. Logged out, it shows the placeholder the same way
	 * loadOrders does.
	 */
	public void loadOrdersPage(boolean offLine, final TradeType tradeType, final String symbol,
			OrderDataManager.OrderQueryNextPage query,
			final boolean isPro, final int orderType) {
		if (!AccountHelper.getInstance().isLogin()) {
			showLoadingPlaceholder(symbol, orderType);
			return;
		}
		Observable<List<OrderBean>> request = OrderDataManager.getInstance().queryOrders(offLine, tradeType, isPro, orderType, symbol,
				query);
		if (request != null) {
			// onListLoaded is attached to the page alone, so reachedEnd reflects this page's size
			// and not the size of the merged list.
			Observable<? extends List<? extends ViewHandlerNamed>> pageRequest = request
					.doOnNext(onListLoaded)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			// Starts with a copy of the current items taken at call time, then merges in the new
			// page and keeps the first occurrence of each order id. Existing rows therefore win
			// over duplicates from the page.
			Observable
					.merge(Observable.just(new ArrayList<ViewHandlerNamed>(this.items)), pageRequest).flatMap(list -> Observable.from(list))
					.distinct(new Func1<ViewHandlerNamed, Long>() {
						@Override
						public Long call(ViewHandlerNamed item) {
							return getOrderId(item);
						}

						// Casts every merged item to OrderBean to read its id.
						protected Long getOrderId(ViewHandlerNamed item) {
							return ((OrderBean) item).getId();
						}
					}).toList().compose(RxTransformers.applyIoToMainWithLifecycle(getListView()))
					.filter(list -> matchesRequest(symbol, orderType)).subscribe(createObserver(symbol, orderType, false));
		}
	}
	
	/**
	 * Wraps the callbacks in a CallbackSubscriber. The server-error callback shows the API
	 * message, and the generic-error callback shows a fixed load-error string. Both then show the
	 * placeholder. The final callback passes primeEnabled to the view: true from loadOrders and
	 * false from loadOrdersPage.
	 */
	private Observer<List<? extends ViewHandlerNamed>> createObserver(final String symbol, final int orderType, final boolean primeEnabled) {
		return CallbackSubscriber.create(() -> {

		}, list -> {
			setItems(symbol, orderType, list);
			Logger.debug("enter");
		}, (e) -> {
			ToastUtils.showCustomShort(HuobiApplication.getInstance2(), e.getErrMsg());
			onLoadError(symbol, orderType, e);
		}, (e) -> {
			ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.common_load_data_error);
			onLoadError(symbol, orderType, e);
		}, () -> {
			getListView().setPrimeEnabled(primeEnabled);
			Logger.debug("enter");
		});
	}

	

	
	private void onLoadError(String symbol, int orderType , Throwable throwable) {
		showErrorPlaceholder(symbol, orderType);
	}

	/**
	 * Clears the list down to one SymbolItem for the given symbol and order type.
	 * showErrorPlaceholder does exactly the same.
	 */
	public void showLoadingPlaceholder(String symbol, int orderType) {
		items.clear();
		items.add(new SymbolItem(symbol, orderType));
		adapter.notifyDataSetChanged();
	}

	public void showErrorPlaceholder(String symbol, int orderType) {
		items.clear();
		items.add(new SymbolItem(symbol, orderType));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stamps each OrderBean with this presenter's trade type name before display. After this call
	 * items is never empty, because an empty input becomes the placeholder.
	 */
	public void setItems(String symbol, int orderType , List<? extends ViewHandlerNamed> list) {
		for (ViewHandlerNamed vhn : list) {
			if (vhn instanceof OrderBean) {
				((OrderBean) vhn).setTradeType(tradeType.name());
			}
		}
		// Measured on the whole list given here, so after paging a merged list of 35 rows yields
		// true even if the last page was short.
		hasMore = list.size() >= 20;
		items.clear();
		if (list.isEmpty()) {
			items.add(new SymbolItem(symbol, orderType));
		} else {
			items.addAll(list);
		}
		adapter.notifyDataSetChanged();
		
		if(listener != null) {
			listener.onItemsChanged();
		}
	}
	
	/**
	 * Returns 0 when the list is empty or its last row is not an OrderBean, as with the
	 * placeholder.
	 */
	public long getLastItemId() {
		long id = 0;
		if (items != null && items.size() > 0) {
			ViewHandlerNamed last = items.get(items.size() - 1);
			if (last instanceof OrderBean) {
				id = ((OrderBean) last).getId();
			}
		}
		return id;
	}
	
	/**
	 * True when the latest response had fewer than 20 rows. This is separate from hasMoreItems,
	 * which looks at the whole displayed list.
	 */
	public boolean isLastPage() {
		//根据接口获取的数据条数判断
		return reachedEnd;
	}
	
	public boolean hasMoreItems() {
		return hasMore;
	}

	public List<ViewHandlerNamed> getItems() {
		return items;
	}
	public void setListener(OnItemsChangedListener listener) {
		this.listener = listener;
	}
}
