/*
 * Checks both adapter families against one row type whose handler is chosen by the name the row
 * reports. The recycler adapter must create and bind a holder through the handler the row names.
 * The list adapter must inflate a row once and hand back the same view when that view is offered
 * for the same layout. Both handlers inflate one layout and write the row's text into its hint
 * TextView, so the text read back shows which handler ran.
 */
package com.renbetec.baselib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.adapter.list.ListViewHandler;
import com.renbetec.baselib.adapter.list.ListViewHolder;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyAdapterTest {

    /**
     * Row item that reports the fully qualified class name of its handler; the tests expect the
     * adapters to find, create and use that handler from the name alone.
     */
    public static class Row implements ViewHandlerNamed {
        final String text;
        final Class<?> handler;

        Row(String text, Class<?> handler) {
            this.text = text;
            this.handler = handler;
        }

        @Override public String getViewHandlerName() {
            return handler.getName();
        }
    }

    /**
     * Recycler handler: it supplies the layout to inflate and binds by writing the item's text
     * through the holder's helper.
     */
    public static class RowHandler implements RecyclerItem<Row> {
        @Override public int getLayoutId() {
            return R.layout.pop_loading_old_layout;
        }

        @Override public void bindView(EasyViewHolder holder, int position, Row item, ViewGroup parent) {
            holder.getHelper().findTextView(R.id.hint_loading_tv).setText(item.text);
        }
    }

    /**
     * List counterpart of RowHandler with the same layout, reaching the views through getHolder()
     * instead of getHelper().
     */
    public static class ListRowHandler implements ListViewHandler<Row> {
        @Override public int getLayoutId() {
            return R.layout.pop_loading_old_layout;
        }

        @Override public void bindView(ListViewHolder holder, int position, Row item, ViewGroup parent) {
            holder.getHolder().findTextView(R.id.hint_loading_tv).setText(item.text);
        }
    }

    /**
     * Parent for inflation only: a bare FrameLayout on the test application, never attached to a
     * window.
     */
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void easyAdapterBindsRowThroughItsNamedHandler() {
        EasyAdapter<Row> adapter = new EasyAdapter<>(Collections.singletonList(new Row("BTC", RowHandler.class)));
        // The view type comes from the adapter for position 0, so the holder is built for the
        // handler that this row names.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("BTC", ((TextView) holder.itemView.findViewById(R.id.hint_loading_tv)).getText().toString());
    }

    @Test
    public void listAdapterReusesRowOfSameLayout() {
        ListAdapter<Row> adapter = new ListAdapter<>(Collections.singletonList(new Row("ETH", ListRowHandler.class)));
        // A null convertView makes the adapter inflate a fresh row; offering that row back for the
        // same position and layout must return the very same View, with the text still bound.
        View row = adapter.getView(0, null, parent);

        assertSame(row, adapter.getView(0, row, parent));
        assertEquals("ETH", ((TextView) row.findViewById(R.id.hint_loading_tv)).getText().toString());
    }
}
