/*
 * A dropdown list of ExchangeCodes built on a focusable PopupWindow that holds a ListView and a
 * share_view which closes the popup. The caller sets the list with setListData, pushes it into the
 * adapter with notifyDataSetChanged, can mark the current code with setSymbolCode, and shows the
 * popup below an anchor with showListView. Tapping a row marks its code as selected, redraws the
 * list, and reports the item to OnPopClickListener; the popup stays open.
 */
package com.renbetec.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renbetec.R;
import com.renbetec.adapter.ExchangeCodeAdapter;
import com.renbetec.entity.ExchangeCodes;

import java.util.List;

/**
 * @Description : 下拉列表的PopupWindow listview       没有动画效果
 */
public class CustomPopupListWindow implements View.OnClickListener {

    private PopupWindow popupWindow;
    private ListView mListView;
    private ExchangeCodeAdapter exchangeCodeAdapter;
    /**
     * Row clicks index into this list, so it must match what the adapter shows; call
     * notifyDataSetChanged after setListData.
     */
    private List<ExchangeCodes> listData;
    private View mShareView;

    private Activity mContext;
    private OnPopClickListener mOnPopClickListener;

    public interface OnPopClickListener {

        void onPopClickListenerAction(ExchangeCodes exchangeCodes);
    }

    public CustomPopupListWindow(Activity context, OnPopClickListener onPopClickListener) {
        this.mContext = context;
        this.mOnPopClickListener = onPopClickListener;
        // The popup and its views are built once, here, so the other methods can use them right
        // away.
        createPopupWindow();
    }

    public void createPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.pop_layout_window, null);
        // Full width with wrapped height; the final true makes it focusable.
        popupWindow = new PopupWindow(popup,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // A background together with setOutsideTouchable lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        mListView = (ListView) popup.findViewById(R.id.list_view);
        mShareView = popup.findViewById(R.id.share_view);
        // Clicks on the share view reach onClick, which dismisses the popup.
        mShareView.setOnClickListener(this);

        exchangeCodeAdapter = new ExchangeCodeAdapter(mContext);
        mListView.setAdapter(exchangeCodeAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position is used directly as an index into listData.
                final ExchangeCodes exchangeCodes = listData.get(position);
                exchangeCodeAdapter.setSelectedCode(exchangeCodes.getCode());
                exchangeCodeAdapter.notifyDataSetChanged();

                // The listener is called after the adapter has redrawn with the new selection; the
                // popup is not dismissed.
                mOnPopClickListener.onPopClickListenerAction(exchangeCodes);

            }
        });
    }

    public void setSymbolCode(String currentSymbol) {
        // Only the adapter's state is changed; the rows show it on the next redraw or
        // notifyDataSetChanged.
        exchangeCodeAdapter.setSelectedCode(currentSymbol);
    }

    // 在按钮下方显示PopupWindow
    public void showListView(View parent) {
        // Anchored below parent, aligned to its left edge.
        popupWindow.showAsDropDown(parent);
    }


    /**
     * 数据集合  数据集合修改的话，记得调用 notifyDataSetChanged方法
     */
    public void setListData(List<ExchangeCodes> listData) {
        // Only the reference is stored; the adapter sees the data after notifyDataSetChanged.
        this.listData = listData;
    }

    public void notifyDataSetChanged() {
        exchangeCodeAdapter.setData(listData);
        exchangeCodeAdapter.notifyDataSetChanged();
    }

    public void dismiss() {
        // Any exception from dismiss is caught and printed, so callers never see it.
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The only view with this listener is the share view, so tapping it closes the popup.
        dismiss();
    }
}
