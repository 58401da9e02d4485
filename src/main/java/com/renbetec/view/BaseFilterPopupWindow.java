/*
 * Base for a full-width filter popup whose layout puts reset and done buttons around a frame that
 * holds the subclass's own filter view. The constructor inflates this shell, asks createFilterView
 * for the content, passes it to initViews, and then routes the two buttons to onReset and
 * onFilterDone.
 */
package com.renbetec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

/**
 * 筛选弹出层
 */
public abstract class BaseFilterPopupWindow extends BasePopupWindow {
    private FrameLayout contentLayout;
    private TextView filterResetBtn;
    private TextView filterDoneBtn;

    public BaseFilterPopupWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.base_filter_popupwindow_layout, null);
        this.setContentView(view);
        filterResetBtn = view.findViewById(R.id.filterResetBtn);
        filterDoneBtn = view.findViewById(R.id.filterDoneBtn);
        contentLayout = view.findViewById(R.id.contentLayout);

        // This runs inside the base constructor, before the subclass's field initializers, so
        // createFilterView and initViews cannot rely on subclass fields set in declarations or in
        // the subclass constructor.
        View v = createFilterView(context);
        // A null view leaves the frame empty and skips initViews, but the buttons still get their
        // listeners.
        if(v != null){
            contentLayout.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            initViews(v);
        }

        initListener();
    }

    private void initListener(){
        filterResetBtn.setOnClickListener(v-> BaseFilterPopupWindow.this.onReset());
        filterDoneBtn.setOnClickListener(v-> BaseFilterPopupWindow.this.onFilterDone());
    }

    protected abstract View createFilterView(Context context);

    protected abstract void initViews(View v);

    protected abstract void onReset();

    protected abstract void onFilterDone();
}
