package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.homemarket.helper.MarketListHelper;

/**
 * Sort header of the market list: name, price and change columns. A tap on a column sorts by it
 * descending, a second tap ascending, a third clears the sort; the listener hears the column
 * and the order in MarketListHelper's names (TYPE_NAME, TYPE_PRICE, TYPE_CHANGE; SORT_DOWN,
 * SORT_UP, or SORT_NORMAL for none).
 */
public class MarketSortLayout extends LinearLayout {

    public interface SortByTypeListener {
        void selectSortType(String columnName, String orderBy);
    }

    private static final String[] COLUMNS = {MarketListHelper.TYPE_NAME, MarketListHelper.TYPE_PRICE, MarketListHelper.TYPE_CHANGE};
    private static final int[] VIEW_IDS = {R.id.market_sort_name, R.id.market_sort_price, R.id.market_sort_change};

    private SortByTypeListener listener;
    private String currentType = "";
    private String currentSort = MarketListHelper.SORT_NORMAL;

    public MarketSortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_market_sort_layout, this, true);
        for (int i = 0; i < COLUMNS.length; i++) {
            String column = COLUMNS[i];
            findViewById(VIEW_IDS[i]).setOnClickListener(v -> onColumnClick(column));
        }
    }

    public void setSrotTypeListener(SortByTypeListener listener) {
        this.listener = listener;
    }

    public String getCurrentType() {
        return currentType;
    }

    public String getCurrentSort() {
        return currentSort;
    }

    private void onColumnClick(String column) {
        if (!column.equals(currentType) || MarketListHelper.SORT_NORMAL.equals(currentSort)) {
            currentSort = MarketListHelper.SORT_DOWN;
        } else if (MarketListHelper.SORT_DOWN.equals(currentSort)) {
            currentSort = MarketListHelper.SORT_UP;
        } else {
            currentSort = MarketListHelper.SORT_NORMAL;
        }
        currentType = MarketListHelper.SORT_NORMAL.equals(currentSort) ? "" : column;
        for (int i = 0; i < COLUMNS.length; i++) {
            TextView view = findViewById(VIEW_IDS[i]);
            view.setSelected(COLUMNS[i].equals(currentType));
        }
        if (listener != null) {
            listener.selectSortType(currentType, currentSort);
        }
    }
}
