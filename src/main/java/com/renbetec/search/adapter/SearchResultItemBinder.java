/*
 * Binds one search result row, showing the pair as BASE/QUOTE in upper case with a star that
 * reflects whether it is collected. Tapping the star logs a tracking event, plays a short pulse
 * and posts a FavoriteChangedEvent carrying the item and the star view. SearchSymbolPresenter
 * makes the change and swaps the icon, so this binder never changes isCollected itself. Tapping
 * the row opens the market for the pair, stores the displayed text as search history and logs the
 * symbol click.
 */
package com.renbetec.search.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.event.FavoriteChangedEvent;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.search.bean.SearchResultItem;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.search.tracking.SearchTracker;
import com.renbetec.trade.bean.TradeType;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SearchResultItemBinder implements RecyclerItem<SearchResultItem> {

    /**
     * Fixed when the binder is constructed: the account id if logged in, otherwise "local_uid",
     * the same fallback the presenter uses to read history. Logging in or out later does not
     * change it.
     */
    private String userId;

    public SearchResultItemBinder() {
        if (AccountHelper.getInstance().isLogin()) {
            userId = AccountHelper.getInstance().getUserId();
        } else {
            userId = "local_uid";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search_symbol_result;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SearchResultItem data, ViewGroup parent) {
        ViewCache viewHelper = holder.getHelper();

        TextView symbolTextView = viewHelper.findTextView(R.id.item_search_symbol_result);
        ImageView collectView = viewHelper.findImageView(R.id.item_search_symbol_collect);

        // Upper-cased with Locale.US so the text does not depend on the device locale. This exact
        // string is what gets saved to history and tracked.
        final String symbolText = (SymbolHelper.getBaseCurrencyAny(data.getSymbol()) + "/" + SymbolHelper
                .getQuoteCurrencyAny(data.getSymbol())).toUpperCase(Locale.US);
        symbolTextView.setText(symbolText);
        if (data.isCollected()) {
            collectView.setImageResource(R.drawable.star_common_light);
        } else {
            collectView.setImageResource(R.drawable.star_common);
        }

        collectView.setClickable(true);
        // The star and the row store the item under different tag keys, and each listener reads
        // its item from its tag, so it follows the view's latest binding.
        collectView.setTag(R.id.item_data, data);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTracker.trackSearchClick(v.getContext(), "favorite");
                animateStar(v);

                SearchResultItem item = (SearchResultItem) v.getTag(R.id.item_data);
                EventBus.getDefault().post(new FavoriteChangedEvent(item, (ImageView) v));
            }
        });


        RelativeLayout relativeLayout = (RelativeLayout) viewHelper.findView(R.id.item_search_symbol_layout);
        relativeLayout.setClickable(true);
        relativeLayout.setTag(R.id.item_data1, data);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultItem item = (SearchResultItem) v.getTag(R.id.item_data1);
                LoginNavigator.openMarket(v.getContext(), item.getSymbol(), false, TradeType.from(item.getSymbol()));
                // History stores the display text, not the raw symbol, so history rows show the
                // BASE/QUOTE form.
                PairDatabase.getInstance(HuobiApplication.getInstance2()).saveSearchHistory(userId, symbolText);
                SearchTracker.trackSymbolClick(v.getContext(), symbolText);
            }
        });
    }

    private void animateStar(View view) {

        // Scales both axes up to 1.3 and back over 300 ms, leaving the view at its original size.
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValue, scaleYValue);
        objectAnimator.setDuration(300).start();
    }
}
