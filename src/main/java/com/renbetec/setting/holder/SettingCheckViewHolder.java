/*
 * Renders a SettingCheckItem as a row with a title, an optional icon drawn at the title's end, and
 * a checkbox. The title text, icon and checked state all come from the item's listener, looked up
 * by the item's key. One holder instance is the click listener for every row. bindView stores the
 * item as the tag of both the title and the checkbox. onClick reads that tag back and dispatches
 * on the view id: a title click goes to onItemClick, and a checkbox click goes to setChecked.
 */
package com.renbetec.setting.holder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.setting.model.SettingCheckItem;
import com.renbetec.view.CommonCheckBox;

public class SettingCheckViewHolder implements View.OnClickListener, RecyclerItem<SettingCheckItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_check_list_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SettingCheckItem data, ViewGroup parent) {
        if (holder == null || data == null) {
            return;
        }

        ViewCache helper = holder.getHelper();
        CommonCheckBox checkBox = helper.findView(R.id.quickly_withdraw_cb);
        TextView title = helper.findView(R.id.id_setting_list_item_title);
        title.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        // Tags are reset on every bind, so a recycled row reports the item it now shows rather
        // than an earlier one.
        title.setTag(data);
        checkBox.setTag(data);

        bindTitle(title, data);
        bindIcon(title, data);
        bindChecked(checkBox, data);
    }

    private void bindTitle(TextView title, SettingCheckItem data) {
        if (title == null || data == null || data.listener == null) {
            return;
        }

        title.setText(data.listener.getTitle(data.key));
    }

    private void bindIcon(TextView title, SettingCheckItem data) {
        Resources resources = title.getResources();
        int id = (data.listener != null) ? data.listener.getIcon(data.key) : 0;
        // An icon id of 0, whether returned by the listener or used when there is no listener,
        // means no drawable.
        Drawable drawable = id != 0 ? resources.getDrawable(id) : null;
        if (drawable != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        // Passing a null drawable clears any icon left over from an earlier bind of this row.
        title.setCompoundDrawables(null, null, drawable, null);
    }

    private void bindChecked(Checkable checkable, SettingCheckItem data) {
        if (checkable == null) {
            return;
        }

        // With no listener, the box shows as unchecked.
        checkable.setChecked(data.listener != null && data.listener.isChecked(data.key));
    }


    @Override
    public void onClick(View v) {
        SettingCheckItem data = (SettingCheckItem) v.getTag();
        switch (v.getId()) {
            case R.id.id_setting_list_item_title:
                if (data != null && data.listener != null) {
                    data.listener.onItemClick(data.key);
                }
                break;
            case R.id.quickly_withdraw_cb:
                if (data != null && data.listener != null) {
                    CommonCheckBox checkBox = (CommonCheckBox) v;
                    // Sends the box's checked state as read at click time.
                    data.listener.setChecked(data.key, checkBox.isChecked());
                }
                break;
        }
    }
}
