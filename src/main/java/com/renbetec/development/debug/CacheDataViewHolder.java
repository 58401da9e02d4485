/*
 * Renders one cached statistics event as a list row showing the page class, a timestamp, the event
 * code and its parameters. onBindViews fills the view fields, and onUpdateViews casts its item to
 * CacheData and passes it to bindCacheData, so the view lookups must run before any binding.
 */
package com.renbetec.development.debug;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.statistics.StatisticsCacheManager;
import com.renbetec.utils.DateUtils;
import com.renbetec.view.rv.BaseRcvViewHolder;

import java.util.Map;

public class CacheDataViewHolder extends BaseRcvViewHolder {
    private TextView classNameView;
    private TextView eventCodeView;
    private TextView eventParamsView;
    private TextView timeView;

    @Override
    public void onUpdateViews(Object obj, final int position) {
        // An item that is not a CacheData throws ClassCastException here.
        bindCacheData((StatisticsCacheManager.CacheData) obj, position);
    }

    public CacheDataViewHolder(int resource, ViewGroup parent) {
        super(resource, parent);
    }

    @Override
    public void onBindViews() {
        classNameView = itemView.findViewById(R.id.pageClassName);
        timeView = itemView.findViewById(R.id.timeText);
        eventCodeView = itemView.findViewById(R.id.eventCode);
        eventParamsView = itemView.findViewById(R.id.eventParams);
    }

    @Override
    public void onSetViews() {
    }

    public void bindCacheData(StatisticsCacheManager.CacheData obj, int position) {
        Context context = itemView.getContext();
        classNameView.setText(obj.getKlass());
        // The time is shown with millisecond precision, as hours:minutes:seconds:milliseconds.
        timeView.setText(DateUtils.format(obj.getTime(), "HH:mm:ss:SSS"));
        eventCodeView.setText(context.getResources().getString(R.string.develop_event_code, obj.getEventCode()));
        StringBuilder builder = new StringBuilder();
        builder.append(context.getResources().getString(R.string.develop_params));
        Map<String, Object> eventParams = obj.getParams();
        // Non-null parameters only, as "key=value;"
        for (String str : eventParams.keySet()) {
            Object value = eventParams.get(str);
            if (value != null) {
                builder.append(str);
                builder.append("=");
                builder.append(value.toString());
                builder.append(";");
            }
        }
        eventParamsView.setText(builder);
    }
}
