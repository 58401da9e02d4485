/*
 * Binds ExchangeCodes to single-TextView rows and shows each name. The row whose code equals
 * selectedCode gets the stress colour and every other row the common colour. setData and
 * setSelectedCode only store values; the list redraws after notifyDataSetChanged.
 */
package com.renbetec.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.entity.ExchangeCodes;

import java.util.ArrayList;
import java.util.List;

/** The symbol names of the symbol picker popup; the selected code's row is highlighted. */
public class ExchangeCodeAdapter extends BaseAdapter {

    private final Context context;
    private List<ExchangeCodes> data = new ArrayList<>();
    private String selectedCode;

    public ExchangeCodeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ExchangeCodes> data) {
        // Null becomes an empty list so that getCount and getView never see null.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExchangeCodes getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, since both recycled and new rows are cast to
        // it.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.common_exchange_code_item, parent, false));
        ExchangeCodes item = data.get(position);
        view.setText(item.getName());
        // TextUtils.equals counts two nulls as equal, so when no code is selected an item whose
        // code is null is highlighted.
        view.setTextColor(ContextCompat.getColor(context, TextUtils.equals(item.getCode(), selectedCode)
                ? R.color.common_menu_item_stress : R.color.common_menu_item_common));
        return view;
    }
}
