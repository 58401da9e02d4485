/*
 * Binds one row of an editable collection list: the symbol, its 24-hour volume and a checkbox that
 * mirrors the model's collection flag. Tapping the check area flips that flag on the model itself,
 * updates the checkbox, logs the tap and posts a CollectionChangedEvent with the new state.
 * Touching the drag handle passes the holder to the model's item touch helper so the row can be
 * reordered.
 */
package com.renbetec.homemarket.items;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.homemarket.event.CollectionChangedEvent;
import com.renbetec.homemarket.model.CollEditModel;
import com.renbetec.statistics.EventLogger;

import org.greenrobot.eventbus.EventBus;

public class CollEditItemBinder implements RecyclerItem<CollEditModel> {

    @Override
    public int getLayoutId() {
        return R.layout.market_coll_edit_item;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int pos, final CollEditModel coll, final ViewGroup parent) {
        final ViewCache viewCache = holder.getViewCache();
        Resources res = holder.itemView.getResources();

        final CheckBox check = viewCache.findView(R.id.market_check_cb);
        TextView showSymbol = viewCache.findView(R.id.market_symbol_tv);
        TextView volume = viewCache.findView(R.id.market_volume_tv);

        ImageView dragIv = viewCache.findView(R.id.market_coll_drag_iv);

        RelativeLayout checkRl = viewCache.findView(R.id.market_check_rl);

        showSymbol.setText(coll.getShowSymbol());
        // The volume goes through NumberUtils.roundHalfUp2 with 0 as its scale argument and is
        // then placed into the 24-hour amount format string.
        volume.setText(String.format(res.getString(R.string.market_edit_amount_sum_24h), NumberUtils.roundHalfUp2(coll.getVolume(),0)));
        // The flag is read from the model on every bind, so a recycled row's checkbox stays in
        // step with data the click handler changed earlier.
        check.setChecked(coll.isCollection());

        checkRl.setOnClickListener(v -> {
            if (coll.isCollection()) {
                coll.setCollection(false);
                check.setChecked(false);
            } else {
                coll.setCollection(true);
                check.setChecked(true);
            }
            EventLogger.logButtonEvent(holder.itemView.getContext(),"app_market_click","edit_select");
            // The event is posted after the flip, so it carries the new value: tapping a checked
            // row posts false.
            EventBus.getDefault().post(new CollectionChangedEvent(coll.isCollection()));
        });

        // startDrag is called for every touch event that reaches the handle, but only ACTION_DOWN
        // is logged, so one gesture logs once. No drag starts when the model holds no helper.
        dragIv.setOnTouchListener((v, event) -> {
            if(coll.getmItemTouchHelp() != null){
                coll.getmItemTouchHelp().startDrag(holder);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EventLogger.logButtonEvent(holder.itemView.getContext(),"app_market_click","edit_drag");
            }
            // Returning false leaves the touch event unconsumed.
            return false;
        });
    }

}
