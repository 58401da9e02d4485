/*
 * Binds one row of the search history list and posts a SearchHistoryClickEvent on the default
 * EventBus when the row is tapped. The header row is recognised because its keyword equals the
 * localized latest-search string, which SearchSymbolPresenter inserts as the first history item.
 * That row gets its own size, typeface and background. The row's default text size, typeface and
 * background are captured once, from the first view this binder binds, so that ordinary rows can
 * be restored on a reused view that last showed the header.
 */
package com.renbetec.search.adapter;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.search.bean.SearchHistoryItem;
import com.renbetec.search.event.SearchHistoryClickEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchHistoryItemBinder implements RecyclerItem<SearchHistoryItem> {

    /**
     * Set on the first bindView call, and the three fields below are read only after that.
     */
    private boolean defaultsCaptured;
    private float defaultTextSize;
    private Typeface defaultTypeface;
    /**
     * Holds the constant state rather than the drawable, so each restore builds a new drawable
     * instead of sharing one instance between row views.
     */
    private Drawable.ConstantState defaultBackground;

    @Override
    public int getLayoutId() {
        return R.layout.item_search_symbol_history;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SearchHistoryItem data, ViewGroup parent) {

        ViewCache viewHelper = holder.getHelper();
        Resources res = holder.itemView.getResources();

        TextView symbolTextView = viewHelper.findTextView(R.id.item_search_symbol_result);

        symbolTextView.setText(data.getSearchKeyWord());

        String latestSearchStr = res.getString(R.string.search_symbol_lastest_search);

        RelativeLayout relativeLayout = (RelativeLayout) viewHelper.findView(R.id.item_search_symbol_layout);
        if (!defaultsCaptured) {
            defaultsCaptured = true;
            defaultTextSize = symbolTextView.getTextSize();
            defaultTypeface = symbolTextView.getTypeface();
            Drawable background = relativeLayout.getBackground();
            // If the layout has no background, null is stored and ordinary rows are later given no
            // background.
            defaultBackground = background == null ? null : background.getConstantState();
        }
        if (latestSearchStr.equals(data.getSearchKeyWord())) {
            // The one-argument setTextSize uses sp units, so the header text is 14sp.
            symbolTextView.setTextSize(14);
            symbolTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            relativeLayout.setBackgroundColor(res.getColor(R.color.global_item_bg));
        } else {
            // getTextSize returned pixels, so the restore must pass COMPLEX_UNIT_PX to get the
            // same size back.
            symbolTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            symbolTextView.setTypeface(defaultTypeface);
            relativeLayout.setBackgroundDrawable(defaultBackground == null ? null : defaultBackground.newDrawable());
        }

        relativeLayout.setClickable(true);
        // The click listener reads the item from this tag when it runs, so it always sees whatever
        // data the view was last bound to.
        relativeLayout.setTag(R.id.item_data, data);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryItem item = (SearchHistoryItem) v.getTag(R.id.item_data);
                EventBus.getDefault().post(new SearchHistoryClickEvent(item));
            }
        });
    }
}
