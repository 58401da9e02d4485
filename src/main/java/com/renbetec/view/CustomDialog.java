/*
 * An abstract AlertDialog that inflates a layout resource as its whole content in onCreate, then
 * passes the root view to the subclass's customView to fill. The layout id and the cancelable flag
 * come from the three-argument constructor or from the chained initLayout and initCancelable
 * calls. These must be set before the first show, because onCreate reads them then. setText and
 * setClickListener look up children by id and do nothing until rootView exists.
 */
package com.renbetec.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;

public abstract class CustomDialog extends AlertDialog {
    /**
     * Defaults to false, so back does not cancel the dialog unless it is set.
     */
    private boolean cancelable;
    @LayoutRes
    private int layoutId;
    private View rootView;

    public CustomDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog_DayTheme);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(@NonNull Context context, boolean cancelable, @LayoutRes int layoutResId) {
        // This constructor uses the default dialog theme, not CustomDialog_DayTheme.
        super(context);
        this.layoutId = layoutResId;
        this.cancelable = cancelable;
    }

    public CustomDialog initLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomDialog initCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null parent, the layout_* attributes on the layout's root element are ignored.
        rootView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(rootView);
        // A touch outside never dismisses the dialog, whatever cancelable is.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        // Runs last, so the subclass gets a view that is already the content view.
        customView(this, rootView);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setText(@IdRes int id, @StringRes int resId) {
        setText(id, getContext().getString(resId));
    }

    public void setText(@IdRes int id, CharSequence cs) {
        // Null or empty text is ignored and the current text stays; ids that are not TextViews are
        // skipped.
        if (rootView != null && !TextUtils.isEmpty(cs)) {
            View view = rootView.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(cs);
            }
        }
    }

    public void setClickListener(@IdRes int id, View.OnClickListener listener) {
        if (rootView != null) {
            // An id not found in the layout is skipped silently.
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * 获取view后填充
     */
    public abstract void customView(CustomDialog dialog, View rootView);
}
