/*
 * Presenter for an edit screen of favourite trading pairs. On attach it sets up a vertical list
 * with a drag helper, then reads the stored pairs off the main thread and builds one row per
 * market price whose symbol is among them, ordered by stored position. Dragging swaps entries in
 * the shared items list. Select-all, delete-selected and save write the current order through
 * FavoriteTradingPairs, and deletion also removes pairs from PairDatabase. Check flags are copied
 * into collectionStates before a reload after the search screen returns, so rebuilt rows keep
 * them.
 */
package com.renbetec.homemarket.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.homemarket.helper.DragTouchCallback;
import com.renbetec.homemarket.helper.ItemDragCallback.DragListener;
import com.renbetec.homemarket.model.CollEditModel;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.search.ui.SearchSymbolActivity;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CollectionEditPresenter extends ActivityPresenter<CollectionEditPresenter.CollectionEditView> {
    /**
     * Rows shown by the adapter, which is built over this list; every change here is followed by
     * an adapter notify call, and drags reorder it directly.
     */
    List<CollEditModel> items = new ArrayList<>();
    private EasyAdapter<CollEditModel> adapter;
    private DragTouchCallback itemTouchHelper;
    /**
     * Maps each stored pair name to its index in the stored list; buildModels uses it as the sort
     * weight.
     */
    private LinkedHashMap<String, Integer> symbolWeights = new LinkedHashMap<>();
    /**
     * Check flags by symbol, filled in onActivityResult before a reload; a symbol absent here is
     * rebuilt unchecked.
     */
    private Map<String, Boolean> collectionStates = new HashMap<>();

    @Override
    public void attach(BaseCoreActivity a, CollectionEditView v) {
        super.attach(a, v);
        // Must run before loadSymbols, which calls adapter.notifyDataSetChanged on the adapter
        // created here.
        setupRecyclerView();
        loadSymbols();
    }

    /**
     * Drag listener handed to DragTouchCallback; selection events are ignored and moves swap the
     * two positions.
     */
    private DragListener dragCallback = new DragListener() {
        @Override
        public void onItemSelected(int pos) {
        }

        @Override
        public boolean onItemMove(int i, int j) {
            boolean moved;
            if (items != null) {
                // Swaps the two rows in the backing list, then tells the adapter about the move so
                // the view matches the new order; returns true when the swap was made.
                Collections.swap(items, i, j);
                adapter.notifyItemMoved(i, j);
                moved = true;
            } else {
                moved = false;
            }
            return moved;
        }
    };

    private void loadSymbols() {
        // Clears the rows before the read, since buildModels appends its results to items instead
        // of replacing them.
        items.clear();
        adapter.notifyDataSetChanged();
        // getPairs() is deferred so it runs on the io thread at subscription; delivery is
        // switched to the main thread.
        Observable.defer(() -> Observable.just(PairDatabase.getInstance(getActivity()).getPairs()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(symbols -> {
                    // Weights must exist before buildModels, which looks each row's weight up in
                    // symbolWeights.
                    buildWeights(symbols);
                    buildModels(symbols);
                });
    }

    /**
     * Records each symbol's position, e.g. ["btcusdt", "ethbtc"] gives btcusdt→0 and ethbtc→1; an
     * empty list leaves the previous weights in place.
     */
    private void buildWeights(List<String> symbols) {
        if (!symbols.isEmpty()) {
            symbolWeights.clear();
            for (int i = 0; i < symbols.size(); i++) {
                symbolWeights.put(symbols.get(i), i);
            }
        }
    }

    /**
     * Walks MarketDataModel's price list rather than the stored list, so a stored pair with no
     * price row gets no row; an empty symbol list adds nothing.
     */
    private void buildModels(List<String> symbols) {
        if (!symbols.isEmpty()) {
            List<SymbolPrice> prices = MarketDataModel.getInstance().getSymbolPrices();
            List<CollEditModel> models = new ArrayList<>();
            for (SymbolPrice price : prices) {
                if (symbols.contains(price.getSymbol())) {
                    CollEditModel model = new CollEditModel();
                    String baseCoin = SymbolHelper.getBaseCurrencyAny(price.getSymbol());
                    String quoteCoin = SymbolHelper.getQuoteCurrencyAny(price.getSymbol());
                    // Pairs whose base or quote currency cannot be resolved are skipped.
                    if (TextUtils.isEmpty(baseCoin) || TextUtils.isEmpty(quoteCoin)) {
                        continue;
                    }
                    String showName = baseCoin + "/" + quoteCoin;
                    // The key is base plus quote joined without a separator, not
                    // price.getSymbol(); a pair whose stored name differs from that join gets
                    // weight 0.
                    if (symbolWeights.get(baseCoin + quoteCoin) != null) {
                        model.setWeight(symbolWeights.get(baseCoin + quoteCoin));
                    } else {
                        model.setWeight(0);
                    }
                    // Upper-casing with Locale.US keeps the display name the same whatever the
                    // device locale, e.g. "BTC/USDT".
                    model.setShowSymbol(showName.toUpperCase(Locale.US));
                    model.setSymbol(price.getSymbol());

                    // A missing amount shows as volume 0.0.
                    if (price.getSymbol() != null && price.getAmount() != null) {
                        model.setVolume(price.getAmount());
                    } else {
                        model.setVolume(0.0);
                    }
                    // Restores the check flag saved before a reload; rows not seen before start
                    // unchecked.
                    if (collectionStates.get(price.getSymbol()) != null) {
                        model.setCollection(collectionStates.get(price.getSymbol()));
                    } else {
                        model.setCollection(false);
                    }
                    // Each row holds a reference to the shared touch helper.
                    model.setmItemTouchHelp(itemTouchHelper);
                    models.add(model);
                }
            }
            // sort by weight, the position in the stored symbol list
            Collections.sort(models, (model, anotherModel) -> {
                // Net effect is ascending weight: weights 2, 0, 1 sort to 0, 1, 2, the stored
                // order. Unmatched pairs also have weight 0 and, as Collections.sort is stable,
                // keep price-list order beside the first stored pair.
                Integer weight1 = 0;
                Integer weight2 = 0;
                try {
                    weight1 = anotherModel.getWeight();
                    weight2 = model.getWeight();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                return weight2.compareTo(weight1);
            });

            // Appends to the list cleared in loadSymbols.
            items.addAll(models);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView() {
        // setup recycler view
        getView().getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new EasyAdapter<>(items);
        getView().getRecyclerView().setAdapter(adapter);
        // The helper reports moves through dragCallback; dragging is switched on right after
        // attaching.
        itemTouchHelper = new DragTouchCallback(dragCallback);
        itemTouchHelper.attachToRecyclerView(getView().getRecyclerView());
        itemTouchHelper.setDragEnabled(true);
    }

    // select all / cancel select all
    public void setAllCollection(boolean isChecked) {
        // Edit mode follows the new check state; an empty list always turns edit mode off.
        if (!items.isEmpty()) {
            for (CollEditModel model : items) {
                model.setCollection(isChecked);
            }
            adapter.notifyDataSetChanged();
            if (isChecked) {
                getView().setEditMode(true);
            } else {
                getView().setEditMode(false);
            }
        } else {
            getView().setEditMode(false);
        }
    }

    public void saveAndFinish() {
        // The order is read from items as currently arranged by drags, so the saved favourite
        // order is the on-screen order; an empty list finishes at once without saving.
        if (!items.isEmpty()) {
            List<String> favorites = new ArrayList<>();
            for (CollEditModel model : items) {
                favorites.add(model.getSymbol());
            }

            // save collection symbols order
            FavoriteTradingPairs.sortFavorites(favorites, getActivity())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // On success the finish is posted to the main-thread handler with a 50
                            // ms delay instead of being called inline.
                            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().finish();
                                }
                            }, 50);
                        }
                    }));
        } else {
            getActivity().finish();
        }
    }

    /**
     * Splits rows into checked and unchecked; the unchecked order is saved as the favourites
     * first, and only on success are the checked pairs deleted from PairDatabase and dropped from
     * items. An empty list does nothing.
     */
    public void deleteSelected() {
        if (!items.isEmpty()) {
            List<CollEditModel> selected = new ArrayList<>();
            List<String> nonSelected = new ArrayList<>();
            // Holds the symbols of checked rows; final so the callback below can read it.
            final List<String> favorites = new ArrayList<>();
            for (CollEditModel model : items) {
                if (model.isCollection()) {
                    selected.add(model);
                    favorites.add(model.getSymbol());
                } else {
                    nonSelected.add(model.getSymbol());
                }
            }

            // save collection symbols order
            FavoriteTradingPairs.sortFavorites(nonSelected, getActivity())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            PairDatabase.getInstance(getActivity().getApplicationContext()).deleteSymbols(favorites);
                            // selected holds the same row objects taken from items.
                            items.removeAll(selected);
                            // No checked rows remain, so edit mode and the select-all box are
                            // reset.
                            getView().setEditMode(false);
                            getView().setSelectAllChecked(false);
                            adapter.notifyDataSetChanged();
                        }
                    }));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; the check flags are saved by symbol first because
        // loadSymbols clears items.
        if (resultCode == Activity.RESULT_OK) {
            // keep collection selected status
            if (!items.isEmpty()) {
                for (CollEditModel model : items) {
                    collectionStates.put(model.getSymbol(), model.isCollection());
                }
            }
            loadSymbols();
        }
    }

    /**
     * Select-all is checked only when every row is checked, e.g. 3 of 3 gives true and 2 of 3
     * gives false; edit mode is on when at least one row is checked.
     */
    public void updateSelectAllState() {
        if (!items.isEmpty()) {
            int selectedAmount = 0;
            boolean hasChecked = false;
            for (CollEditModel model : items) {
                if (model.isCollection()) {
                    selectedAmount++;
                    hasChecked = true;
                }
            }

            if (selectedAmount != items.size()) {
                getView().setSelectAllChecked(false);
            } else {
                getView().setSelectAllChecked(true);
            }
            getView().setEditMode(hasChecked);
        } else {
            getView().setEditMode(false);
        }
    }

    /**
     * Removes every listed pair from PairDatabase and opens search from onNext; both error
     * handlers are empty, so on failure search is not opened. An empty list goes straight to
     * search.
     */
    public void deleteAllAndSearch() {
        if (!items.isEmpty()) {
            List<String> symbols = new ArrayList<>();
            for (CollEditModel model : items) {
                symbols.add(model.getSymbol());
            }
            // delete all
            PairDatabase.getInstance(getActivity()).removeSymbols(symbols).
                subscribe(new CallbackSubscriber<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void handleError(Throwable t) {

                    }

                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        openSearch();
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exp) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
        } else {
            openSearch();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchSymbolActivity.class);
        // Request code 300; onActivityResult above checks only RESULT_OK, not the code.
        getActivity().startActivityForResult(intent, 300);
    }

    /**
     * Contract the screen fulfils: the list hosting the rows, the select-all box state and the
     * edit-mode toggle.
     */
    public interface CollectionEditView extends HuobiView {
        RecyclerView getRecyclerView();

        void setSelectAllChecked(boolean checkState);

        void setEditMode(boolean editMode);
    }
}
