/*
 * Renders one country row in a recycler list and, when the row is tapped, returns that country to
 * the calling screen as the activity result. bindView picks the Chinese or English name from the
 * current locale and shows the dialling code with a leading plus. It then installs a click
 * listener that packs the displayed name, the raw area code and the country id into an Intent and
 * finishes the activity.
 */
package com.renbetec.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;

public class AreaCodeItem implements RecyclerItem<CountryInfo> {
    @Override
    public int getLayoutId() {
        return R.layout.content_areacode_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, CountryInfo model, ViewGroup parent) {
        ViewCache viewCache = holder.getHelper();
        final TextView tv = (TextView) viewCache.findView(R.id.area);
        final TextView codeView = (TextView) viewCache.findView(R.id.area_code);

        if(LocaleManager.getInstance().isChinese()) {
            tv.setText(model.getNameCn());
        } else {
            tv.setText(model.getNameEn());
        }

        // Only a leading "00" is replaced; "0086" shows as "+86".
        codeView.setText(model.getAreaCode().replaceFirst("^00", "+"));

        // The listener casts the item's context to Activity, so the list must be shown with an
        // Activity context. The name extra is read back from the TextView, so it carries whichever
        // language was displayed.
        holder.itemView.setOnClickListener((v) -> {
            final Context context = holder.itemView.getContext();
            Intent i = new Intent();
            i.putExtra("country_name", tv.getText().toString());
            i.putExtra("phone_area_code", model.getAreaCode());
            i.putExtra("country_area_code", String.valueOf(model.getCountryId()));
            ((Activity) context).setResult(Activity.RESULT_OK, i);
            ((Activity) context).finish();
        });
    }
}
