/*
 * Shows a popup for filtering current orders by symbol and by buy or sell side, then reports the
 * choice to a registered FilterListener. The quote field opens a three-column grid of currency
 * names, and tapping a name writes it into that field. The buy and sell checkboxes exclude each
 * other and set a comma-separated order-type string. Confirm builds a lowercase symbol from the
 * base and quote fields and passes it, with the type string, to the listener. Reset clears the
 * grid selection, both checkboxes, both text fields and the type string.
 */
package com.renbetec.order.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.order.bean.OrderListItem;
import com.renbetec.view.BasePopupWindow;
import com.renbetec.view.rv.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CurrentOrderFilterPopup extends BasePopupWindow {

    private EditText baseCurrencyEt;
    private EditText quoteCurrencyEt;
    private RecyclerView quoteCurrencyRv;
    private TextView resetTv;
    private TextView sureTv;
    private CheckBox stateBuyCb;
    private CheckBox stateSellCb;
    private FilterListener listener;
    private EasyAdapter<OrderListItem> adapter;
    /**
     * Maps a checkbox view id to its last checked flag. The two checkbox handlers, uncheckBuy,
     * uncheckSell and resetFilters keep it in step with the checkboxes.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Stays null until a checkbox is clicked or reset runs. After that it holds "" or one of the
     * two order-type pairs, and onFilter receives it unchanged.
     */
    private String stateFilter;

    /**
     * The adapter is built on this same list, so selection flags set on these objects show in the
     * grid once notifyDataSetChanged is called.
     */
    private List<OrderListItem> items = new ArrayList<>();

    public CurrentOrderFilterPopup(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setTouchable(true);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_current_order_filter, null);
        setContentView(view);

        baseCurrencyEt = (EditText) view.findViewById(R.id.base_currency_et);
        quoteCurrencyEt = (EditText) view.findViewById(R.id.quote_currency_et);
        quoteCurrencyRv = (RecyclerView) view.findViewById(R.id.quote_currency_rv);
        quoteCurrencyRv.addItemDecoration(new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.color.global_item_bg), ScreenUtils.dpToPx(10.0F)));
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        quoteCurrencyRv.setLayoutManager(layoutManager);
        resetTv = (TextView) view.findViewById(R.id.order_filter_reset_tv);
        sureTv = (TextView) view.findViewById(R.id.order_filter_sure_tv);
        stateBuyCb = (CheckBox) view.findViewById(R.id.state_buy_cb);
        stateSellCb = (CheckBox) view.findViewById(R.id.state_sell_cb);

        // Merges coin display names into the base currency names, keeping base names first and
        // skipping any name already present.
        List<String> symbols = SymbolHelper.getBaseCurrencyNames();
        List<String> coins = SymbolHelper.getCoinDisplayNames();
        for (String item : coins) {
            if (!symbols.contains(item)) {
                symbols.add(item);
            }
        }
        // Builds one unselected grid item per merged name. All items share itemClickListener,
        // which finds the tapped item from the position stored under the R.id.item_data1 view tag.
        for (String symbol : symbols) {
            OrderListItem item = new OrderListItem();
            item.setSelected(false);
            item.setClickListener(itemClickListener);
            item.setLabel(symbol);
            items.add(item);
        }
        adapter = new EasyAdapter<>(items);
        quoteCurrencyRv.setAdapter(adapter);

        bindListeners();
    }

    private void bindListeners() {
        // Tapping the quote field toggles the grid. Opening it shows the up arrow and the focus
        // background, and collapseList restores the down arrow and the normal background.
        quoteCurrencyEt.setOnClickListener(v -> {
            if (quoteCurrencyRv.getVisibility() == View.VISIBLE) {
                collapseList();
            } else {
                quoteCurrencyRv.setVisibility(View.VISIBLE);
                quoteCurrencyEt.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.order_filter_arrow_up), null);
                quoteCurrencyEt.setBackgroundResource(R.drawable.shape_common_focus);
            }
        });

        // Does nothing when no listener is set. Both fields empty sends "" with true. A quote
        // alone shows a toast and sends nothing. A base alone is expanded through
        // SymbolHelper.getSearchSymbols. Base and quote together are joined.
        sureTv.setOnClickListener(v -> {
            if (listener != null) {
                // The base text is trimmed but the quote text is not, so a quote made only of
                // spaces still counts as non-empty.
                String baseCurrency = baseCurrencyEt.getText().toString().trim();
                String quoteCurrenct = quoteCurrencyEt.getText().toString();

                if (TextUtils.isEmpty(baseCurrency)) {
                    if (TextUtils.isEmpty(quoteCurrenct)) {
                        listener.onFilter("", true, stateFilter);
                    } else {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2().getResources().getString(R.string.order_input_symbol));
                    }
                } else {
                    if (TextUtils.isEmpty(quoteCurrenct)) {
                        final String searchSymbol = SymbolHelper.getSearchSymbols(baseCurrency);
                        listener.onFilter(searchSymbol.toLowerCase(), false, stateFilter);
                    } else {
                        // For example, base "ht" and quote "USDT" give "htUSDT", which is
                        // lowercased to "htusdt" before it is sent.
                        String searchSymbol = baseCurrency + "" + quoteCurrenct;
                        listener.onFilter(searchSymbol.toLowerCase(), false, stateFilter);
                    }
                }
            }
        });

        // Leaves the grid's visibility as it is. setChecked inside resetFilters does not fire the
        // checkbox click listeners, so the type string is cleared here directly.
        resetTv.setOnClickListener(v -> {
            final int size = items.size();
            for (int i = 0; i < size; i++) {
                items.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
            resetFilters();
            baseCurrencyEt.setText("");
            quoteCurrencyEt.setText("");
            stateFilter = "";
        });

        // Checking buy sets both buy types and unchecks sell, so at most one box is checked.
        // uncheckSell uses setChecked, which does not run the sell click handler, so stateFilter
        // keeps the buy value.
        stateBuyCb.setOnClickListener(v -> {
            boolean isChecked = ((CheckBox) v).isChecked();
            checkedStates.put(v.getId(), isChecked);
            if (isChecked) {
                stateFilter = "buy-limit,buy-market";
                uncheckSell();
            } else {
                stateFilter = "";
            }
        });

        stateSellCb.setOnClickListener(v -> {
            boolean isChecked = ((CheckBox) v).isChecked();
            checkedStates.put(v.getId(), isChecked);
            if (isChecked) {
                stateFilter = "sell-limit,sell-market";
                uncheckBuy();
            } else {
                stateFilter = "";
            }
        });
    }

    /**
     * Marks every recorded id as unchecked, then unchecks both boxes, even if neither box was ever
     * clicked.
     */
    private void resetFilters() {
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            entry.setValue(false);
        }
        stateBuyCb.setChecked(false);
        stateSellCb.setChecked(false);
    }

    private void uncheckBuy() {
        stateBuyCb.setChecked(false);
        checkedStates.put(stateBuyCb.getId(), false);
    }

    private void uncheckSell() {
        stateSellCb.setChecked(false);
        checkedStates.put(stateSellCb.getId(), false);
    }

    /**
     * Tapping the selected item clears every selection and empties the quote field, and the grid
     * stays open. Tapping any other item selects only that one, writes its label in uppercase and
     * collapses the grid. For example, tapping "usdt" at position 2 leaves only item 2 selected
     * and sets the field to "USDT".
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag(R.id.item_data1);
            final int size = items.size();
            final boolean selected = items.get(position).isSelected();
            if (selected) {
                for (int i = 0; i < size; i++) {
                    items.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                setQuoteCurrency("");
            } else {
                for (int i = 0; i < size; i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
                // Locale.US keeps the uppercase conversion independent of the device language.
                setQuoteCurrency(items.get(position).getLabel().toUpperCase(Locale.US));
                collapseList();
            }
        }
    };

    public void collapseList() {
        quoteCurrencyRv.setVisibility(View.GONE);
        quoteCurrencyEt.setBackgroundResource(R.drawable.shape_common_normal);
        quoteCurrencyEt.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.order_filter_arrow_down), null);
    }

    /**
     * Only replaces the field text. The grid selection flags are left unchanged.
     */
    public void setQuoteCurrency(String quoteCurrency) {
        quoteCurrencyEt.setText(quoteCurrency);
    }

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    public interface FilterListener {
        /**
         * baseQuote is a lowercase symbol or "". isCancelAll is true only when both fields were
         * empty. states is the order-type string, possibly null or "".
         */
        void onFilter(String baseQuote, boolean isCancelAll, String states);
    }
}
